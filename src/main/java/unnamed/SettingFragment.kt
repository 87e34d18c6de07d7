/*
 * A fragment that shows the setting_frag layout, built by injection.
 */
package unnamed

import androidx.fragment.app.Fragment
import com.rideguidevip.driver.R
import javax.inject.Inject

class SettingFragment @Inject constructor() : Fragment(R.layout.setting_frag)
