/*
 * A fragment that shows the shift_frag layout, built by injection.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.rideguidevip.driver.R
import javax.inject.Inject

class ShiftFragment @Inject constructor() : Fragment(R.layout.shift_frag)
