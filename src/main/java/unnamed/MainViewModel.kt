package unnamed

import com.google.i18n.phonenumbers.PhoneNumberUtil
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/** The main screen's view model; its requests are the extension functions beside it. */
class MainViewModel @Inject constructor() : BaseViewModel() {
    /**
     * A plain list beside the flow; changing it emits nothing on countriesListFlow.
     */
    val countryData: MutableList<Country> = ArrayList()
    val countriesListFlow = MutableStateFlow<List<Country>>(emptyList())
    val selectCountryFlow = MutableStateFlow<Country?>(null)
    /**
     * The shared PhoneNumberUtil instance, not a new one.
     */
    val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /**
     * The same repository as api.
     */
    fun model(): Repository = api

    /**
     * The result is nullable, so callers must handle null from safeCall.
     */
    suspend fun <T> convert(block: suspend () -> T): T? = RequestUtils.safeCall(block)
}
