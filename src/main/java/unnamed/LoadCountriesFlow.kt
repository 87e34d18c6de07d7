/*
 * Loads the country list and the entries grouped by country code. On the main thread it then
 * replaces countryData and publishes the list. It chooses a default country only when none is
 * selected yet.
 */
package unnamed

import android.content.Context
import com.rideguidevip.driver.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainViewModel.loadCountriesFlow(context: Context){
    val data = PermissionUtils.loadCountries(context)
    val countries = data.first
    val smsNums = data.second
    // The shared lists and flows are changed only inside this main-thread block. The loading call
    // above runs on the caller's dispatcher.
    withContext(Dispatchers.Main) {
        countryData.clear()
        countryData.addAll(countries)
        countriesListFlow.value = countries
        var country: Country? = selectCountryFlow.value
        if (country == null) {
            // The region comes from the second element of the saved locale, or the device default
            // when that is null.
            var region: String? = model().getSavedLocale()[1] ?: PermissionUtils.getDefaultRegion(
                context
            )
            val countryCode: Int = phoneUtil.getCountryCodeForRegion(region)
            val sameCode = smsNums[countryCode]
            // A known code without a priority-0 entry leaves the selection empty
            country = sameCode?.find { it.mPriority ==0 }
            // An unknown country code falls back to a country built from resources.
            if (sameCode ==null) {
                val countryName: String = context.getString(R.string.country_line)
                val countryNum: Int = context.getResources().getInteger(R.integer.country_num)
                country = Country(countryName, countryNum)
            }
        }
        selectCountryFlow.value = country
    }
}
