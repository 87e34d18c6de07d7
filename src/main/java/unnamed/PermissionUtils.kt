package unnamed

import android.content.Context
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

object PermissionUtils {
    /**
     * Every region the phone library knows, named in the device's language and sorted by name,
     * with its dialing code; and the same countries grouped by dialing code.
     */
    fun loadCountries(context: Context): Pair<List<Country>, Map<Int, List<Country>>> {
        val util = PhoneNumberUtil.getInstance()
        // Uses the first locale of the configuration; Configuration.getLocales needs API 24.
        val language = context.resources.configuration.locales[0]
        val countries = util.supportedRegions.map { region ->
            val code = util.getCountryCodeForRegion(region)
            Country(Locale("", region).getDisplayCountry(language), 0).apply {
                mCountryISO = region
                mCountryCodeStr = "+$code"
                // 0 marks the main region of a shared dialing code, e.g. US for +1; other regions
                // with that code, such as CA, get 1.
                mPriority = if (util.getRegionCodeForCountryCode(code) == region) 0 else 1
            }
        }.sortedBy { it.mName }
        // mNum is the position in the name-sorted list, so it must be set after sorting.
        countries.forEachIndexed { index, country -> country.mNum = index }
        // Regions that share a dialing code, such as US and CA under 1, land in one group.
        return countries to countries.groupBy { util.getCountryCodeForRegion(it.mCountryISO) }
    }

    fun loadCountryMaps(context: Context) = loadCountries(context)

    /** The device's region, such as "US". */
    fun getDefaultRegion(context: Context): String? = context.resources.configuration.locales[0].country

    fun getCountryRegion(context: Context) = getDefaultRegion(context)
}
