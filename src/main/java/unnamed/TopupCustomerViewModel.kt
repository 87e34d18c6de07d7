/*
 * Drives a top-up and send-money flow: it finds a recipient by phone, lets the user pick a country
 * and step through phone and amount screens, then submits the payment. loadCountries fills the
 * master country list and the visible list, and sets default and edit countries. filterCountries
 * narrows the visible list from the master list. getCustomerByPhone and topUpForPax each show
 * loading, call the api, then post a result or a string resource id to errorMessage. onAttach
 * starts the country load only while no country is selected.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.rideguidevip.driver.R
import javax.inject.Inject
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TopupCustomerViewModel @Inject constructor() : BaseViewModel() {
    val filteredCountries = SingleLiveEvent<List<Country>>()
    /**
     * Master list read by filterCountries and written only on the main thread in loadCountries;
     * until a load finishes, every filter yields an empty list.
     */
    private val allCountries = ArrayList<Country>()
    val selectedCountry = SingleLiveEvent<Country>()
    val currentStep = SingleLiveEvent<Int>()
    val editCountry = SingleLiveEvent<Country>()
    val errorMessage = SingleLiveEvent<Int>()
    val customerResult = SingleLiveEvent<Customer?>()
    val topUpResult = SingleLiveEvent<TopUpResult>()
    private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /**
     * These getters are not cached, so each read calls the api again.
     */
    val outgoingTransactions: List<Transaction>
        get() = api.getOutgoingTransactions()

    val incomingTransactions: List<Transaction>
        get() = api.getIncomingTransactions()

    val recentTransactions: List<Transaction>
        get() = api.getRecentTransactions()

    fun getCustomerByPhone(
        phoneModel: PhoneModel,
        isDriver: Boolean
    ) {
        showLoading()
        val req = HashMap<String, Any?>()
        val phoneMap = HashMap<String, String>()
        // Null parts of the phone model are sent as empty strings rather than left out.
        phoneMap["country"] = phoneModel.country ?: ""
        phoneMap["number"] = phoneModel.number ?: ""
        phoneMap["full"] = phoneModel.full ?: ""
        req["phone"] = phoneMap
        // The self-top-up guard applies only when isDriver is true, the session has a phone and
        // the country codes match ignoring case.
        val driverPhone = api.userSession?.phoneFormat
        // the entered number must not be the driver's own (digits only)
        if (driverPhone != null
            && isDriver
            && driverPhone.country.equals(phoneModel.country, ignoreCase = true)) {
            val pNum = driverPhone.number
            // Only the entered number is stripped to digits, so "555-12 34" becomes "5551234" and
            // matches a stored "5551234". hideLoading is needed because showLoading already ran.
            if (pNum == phoneModel.number?.replace(Regex("[^0-9]"), "")) {
                hideLoading()
                errorMessage.value = R.string.error_topup_yourself
                return
            }
        }
        request(
            viewModelScope,
            { if (isDriver) api.findUserByPhone(req) else api.findCustomerByPhone(req) },
            {
                hideLoading()
                customerResult.value = it
            },
            onError = {
                hideLoading()
                val errorStrId = R.string.error_server_unavailable
                if (it is ApiException){
                    // INVALID_PHONE or NOT_FOUND maps to "not registered" for drivers and to
                    // "invalid phone" otherwise. Any other code, or any non-ApiException error,
                    // maps to server unavailable.
                    errorMessage.value = when (it.error) {
                        "INVALID_PHONE", "NOT_FOUND" -> {
                            if (isDriver)
                                R.string.error_user_not_registered
                            else R.string.invalid_phone_number
                        }
                        else -> errorStrId
                    }
                } else
                    errorMessage.value = errorStrId
            })
    }

    fun loadCountries(context: Context, countryCodeEdit: String? = null) {
        // The country maps load on an IO dispatcher, and results are applied on Main because
        // LiveData values must be set on the main thread.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            val mapResults = PermissionUtils.loadCountryMaps(context)
            val searchCountries = mapResults.first
            // The index maps a numeric dialling code to the countries that share it, and mPriority
            // 0 marks the one to pick.
            val countryIndex = mapResults.second
            withContext(Dispatchers.Main) {
                allCountries.clear()
                allCountries.addAll(searchCountries)
                filteredCountries.value = searchCountries
                var country = selectedCountry.value
                // An existing selection is kept, and the device region is used only when nothing
                // is selected yet.
                if (country == null) {
                    val countryCode = PermissionUtils.getCountryRegion(context)
                    val countryCodeNum =
                        phoneNumberUtil.getCountryCodeForRegion(countryCode)
                    // For region "US", the code is 1 and the country with mPriority 0 under key 1
                    // is chosen. If none has priority 0, the selection becomes null. If the code
                    // has no entry, a fallback country is built from resources.
                    val countries = countryIndex[countryCodeNum]
                    country = if (countries != null) {
                        countries
                            .firstOrNull { it.mPriority == 0 }
                    } else {
                        Country(
                            context.getString(R.string.country_line),
                            context.resources.getInteger(R.integer.country_num))
                    }
                }
                selectedCountry.value = country
                // editCountry changes only when a region is passed. A known code with no priority
                // 0 country leaves it untouched, while an unknown code gets the fallback.
                if (countryCodeEdit != null) {
                    val countryCodeNum =
                        phoneNumberUtil.getCountryCodeForRegion(countryCodeEdit)
                    val countries = countryIndex[countryCodeNum]
                    if (countries != null) {
                        val editCandidate = countries
                            .firstOrNull { it.mPriority == 0 }
                        if (editCandidate != null){
                            editCountry.value = editCandidate
                        }
                    } else
                        editCountry.value = Country(
                            context.getString(R.string.country_line),
                            context.resources.getInteger(R.integer.country_num))
                }
            }
        }
    }

    fun ensureCountriesLoaded(context: Context){
        // While the first load is still running, selectedCountry is still null, so a second call
        // starts another load.
        if (selectedCountry.value != null){
            return
        }
        loadCountries(context)
    }

    fun selectCountry(country: Country) {
        // Picking a country always moves the flow to the amount step.
        selectedCountry.value = country
        showAmountStep()
    }

    fun filterCountries(newText: String) {
        val filteredList = ArrayList<Country>()
        for (item in allCountries) {
            // Matching is a case-insensitive substring test under Locale.US, so empty text keeps
            // every country. A country with a null name throws here.
            if (item.mName!!.uppercase(Locale.US).contains(
                            newText.uppercase(Locale.US))) {
                filteredList.add(item)
            }
        }
        filteredCountries.value = filteredList
    }

    fun showAmountStep() {
        // Step 1 is phone entry and step 2 is amount entry.
        currentStep.value = 2
    }

    fun showPhoneStep() {
        currentStep.value = 1
    }

    fun topUpForPax(userId: String, amount: Double,
                    currencyISO: String, reason: String,
                    isDriver: Boolean) {
        val request = HashMap<String, Any?>()
        // Driver transfers go through sendMoney keyed by receiverId, and customer top-ups go
        // through topUpCustomer keyed by customerId.
        if (isDriver){
            request["receiverId"] = userId
        } else {
            request["customerId"] = userId
        }
        request["amount"] = amount
        request["currencyISO"] = currencyISO
        request["reason"] = reason
        showLoading()
        request(
            viewModelScope,
            { if (isDriver) api.sendMoney(request) else api.topUpCustomer(request) },
            {
                hideLoading()
                topUpResult.value = it
            },
            onError = {
                hideLoading()
                if (it is ApiException){
                    // NO_SUPPORTED maps to the send-money-off message. Non-ApiException errors go
                    // to the base showError instead of errorMessage.
                    val errorMsgId = when (it.error) {
                        "NO_SUPPORTED" -> R.string.error_send_money_off
                        else -> R.string.error_server_unavailable
                    }
                    errorMessage.value = errorMsgId
                } else showError()
            })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Countries load when the view attaches, unless a country is already selected.
        ensureCountriesLoaded(context)
    }
}
