/*
 * An injectable fragment that inflates profile_frag and adds no behaviour of its own.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.rideguidevip.driver.R
import javax.inject.Inject

class ProfileFragment @Inject constructor() : Fragment(R.layout.profile_frag)
