/*
 * Adds a fragment to an activity's container and commits the transaction without adding it to the
 * back stack.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object FragmentHelper {
    fun addFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int) =
        activity.supportFragmentManager.beginTransaction().add(containerId, fragment).commit()
}
