/*
 * Drives the emergency contact screen through LiveData. It holds a country list that can be
 * filtered and a selected country, plus a view state that switches between picker and form.
 * One-shot events report finishing, messages and save results. searchCountry finds nothing until
 * onAttach has loaded the countries, while loadCountry loads them itself.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.rideguidevip.driver.R
import javax.inject.Inject

/** The emergency contact editor: the country picker and the contact's add, update and delete. */
class EmergencyContactViewModel @Inject constructor() : BaseViewModel() {
    private var countries: List<Country> = emptyList()
    private val countryList = MutableLiveData<List<Country>>()
    private val selectedCountry = MutableLiveData<Country?>()
    private val viewState = MutableLiveData<Int>()
    private val finish = SingleLiveEvent<Unit>()
    private val message = SingleLiveEvent<Int?>()
    private val contactCountry = MutableLiveData<Country?>()
    private val updateResult = SingleLiveEvent<Any?>()

    fun countryListData(): LiveData<List<Country>> = countryList
    fun selectedCountryData(): LiveData<Country?> = selectedCountry

    /** 1 while the country picker shows, 2 for the form. */
    fun viewStateData(): LiveData<Int> = viewState
    fun finishData(): LiveData<Unit> = finish
    fun messageData(): LiveData<Int?> = message
    fun contactCountryData(): LiveData<Country?> = contactCountry

    /** The server's reply to a save, null when it failed. */
    fun updateResultData(): LiveData<Any?> = updateResult

    /** Loads the countries once and selects the main one of the device region's dialing code. */
    override fun onAttach(context: Context) {
        // Later calls, including those from loadCountry, return here, so the loaded list and the
        // user's current selection are kept.
        if (countries.isNotEmpty()) return
        val (all, byCode) = PermissionUtils.loadCountries(context)
        countries = all
        countryList.value = all
        // getCountryCodeForRegion gives 0 for an unknown region, which then selects nothing unless
        // byCode has an entry for 0.
        val code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(PermissionUtils.getDefaultRegion(context))
        // The selection stays null when the code has no entry or none of its countries has
        // priority 0.
        selectedCountry.value = byCode[code]?.firstOrNull { it.mPriority == 0 }
    }

    fun searchCountry(text: String) {
        // Filters the full cached list, not the shown one, so an empty text restores every
        // country; a null name matches only the empty text.
        countryList.value = countries.filter { it.mName.orEmpty().contains(text, ignoreCase = true) }
    }

    fun showCountrySelect() {
        viewState.value = 1
    }

    fun selectCountry(country: Country) {
        selectedCountry.value = country
        viewState.value = 2
    }

    fun loadCountry(context: Context, iso: String) {
        onAttach(context)
        // contactCountry becomes null when no loaded country has this ISO code.
        contactCountry.value = countries.firstOrNull { it.mCountryISO == iso }
    }

    fun addContact(phone: PhoneModel, name: String, autoAlert: Boolean) =
        save { api.addContact(EmergencyContact(null, name, phone, autoAlert)) }

    fun updateContact(contact: EmergencyContact) = save { api.updateContact(contact) }

    private fun save(block: suspend () -> Any) =
        request(viewModelScope, block, { updateResult.value = it }, onError = { updateResult.value = null })

    /**
     * Unlike a save, a delete signals finish on success and, on failure, posts the
     * server-unavailable message instead of null.
     */
    fun deleteContact(id: String?) = request(viewModelScope, { api.deleteContact(id) }, { finish.value = Unit },
        onError = { message.value = R.string.error_server_unavailable })
}
