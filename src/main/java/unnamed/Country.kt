package unnamed

import android.content.Context
import com.rideguidevip.driver.R

/** A country of the phone pickers; mNum is its position in the country list. */
class Country(var mName: String?, var mNum: Int) {
    /**
     * Null until assigned; rows and lookups by ISO code read it as given.
     */
    var mCountryISO: String? = null
    var mCountryCodeStr: String? = null

    /** 0 for the main country of its dialing code, 1 for the others that share it. */
    var mPriority = 0

    /** The flag's drawable; one placeholder serves every country. */
    fun getResId(context: Context) = R.drawable.ic_flag
}
