/*
 * A fragment that shows the ringtone_frag layout, built by injection.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.rideguidevip.driver.R
import javax.inject.Inject

class RingtoneFragment @Inject constructor() : Fragment(R.layout.ringtone_frag)
