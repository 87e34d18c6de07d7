package unnamed

import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * The app's one repository: remote members go to the RemoteDataSource, local ones to the
 * TokenStorage. View models reach it as `api`, `api()`, `repository()` and `model()`.
 */
@Singleton
class Repository @Inject constructor(
    private val source: RemoteDataSource,
    private val store: TokenStorage
) {
    val userSession: Session?
        get() = store.session()

    suspend fun setStatusOn(): Int = source.bookIn()

    suspend fun setStatusOff(mins: Int): Int = source.bookOff(mins)

    suspend fun checkBalance(model: JSONObject, showError: Boolean) = source.checkDriverBalance(model, showError)

    suspend fun checkCancelAmount(bookId: String?) = source.checkCancelAmount(bookId.orEmpty())

    suspend fun checkStatus(queries: HashMap<String, Any>): CheckStatusResponse = source.getBook(HashMap<String, Any?>(queries))

    suspend fun getPosition(queries: JSONObject): Any = source.getPosition(queries)

    suspend fun joinQueue(queries: JSONObject) = source.joinQueue(queries)

    suspend fun leaveQueue(queries: JSONObject) = source.leaveQueue(queries)

    suspend fun getReportSettlement(objects: HashMap<String, Any>) = source.getReportSettlement(objects)

    suspend fun getSettingMarketplace(queries: HashMap<String, Any>): MarketplaceSettingResponse =
        source.getSettingMarketPlace(queries)

    suspend fun getWalletBalance(queries: HashMap<String, Any>) = source.getWalletBalance(queries)

    suspend fun getMaskFaceSetting(queries: HashMap<String, Any>) = source.getFaceMaskAuthSetting(queries)

    fun saveMaskFaceSetting(setting: ApiModels.MaskFaceSetting) = store.saveMaskFaceSetting(setting)

    /** The saved app language and region, in that order; either may be null. */
    fun getSavedLocale(): Array<String?> = store.savedLocale()

    suspend fun findUserByPhone(queries: HashMap<String, Any?>): Customer? = source.getDriverByPhone(present(queries))

    suspend fun findCustomerByPhone(queries: HashMap<String, Any?>): Customer? = source.getCustomerByPhone(present(queries))

    suspend fun sendMoney(queries: HashMap<String, Any?>) = source.topUpForDriver(present(queries))

    suspend fun topUpCustomer(queries: HashMap<String, Any?>) = source.topUpForPax(present(queries))

    fun getOutgoingTransactions() = store.transactions(TokenStorage.OUTGOING)

    fun getIncomingTransactions() = store.transactions(TokenStorage.INCOMING)

    fun getRecentTransactions() = store.transactions(TokenStorage.RECENT)

    /** The map without its null values, as the remote calls take it. */
    private fun present(map: HashMap<String, Any?>) = HashMap<String, Any>().apply { map.forEach { (k, v) -> v?.let { put(k, it) } } }
}
