/*
 * A fragment built through injection that only inflates license_plate_frag.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.rideguidevip.driver.R
import javax.inject.Inject

class LicensePlateFragment @Inject constructor() : Fragment(R.layout.license_plate_frag)
