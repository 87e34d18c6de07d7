package unnamed

import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each inner request class reads repository() from this view model.
 */
class BooksViewModel
{
    // Callback that discards its argument
    object IgnoreResult : (Any) -> Unit
    {
        override fun invoke(it: Any) {
        }
    }

    inner class CheckCancelableRequest()
    {
        suspend fun invoke() = repository().checkCancelable()
    }

    inner class ReceiptRequest(private val queries: JSONObject)
    {
        suspend fun invoke() = repository().getReceipt(queries)
    }

    inner class CancelAmountRequest(private val book: Book)
    {
        suspend fun invoke() = repository().checkCancelAmount(book.bookId)
    }

    inner class CancelCoroutine(private val pricingType: Int, private val queries: JSONObject)
    {
        /**
         * Pricing type 1 uses a separate cancel endpoint; every other value uses the default one.
         */
        suspend fun invoke() = if (pricingType == 1) repository().cancelBookForPricingType(queries) else repository().cancelBook(queries)
    }

    inner class GetSosNumberCoroutine(private val lng: Double, private val lat: Double)
    {
        suspend fun invoke(collector: FlowCollector<SosNumberResponse?>)
        {
            val body = JSONObject().apply {
                // Coordinates go in longitude-then-latitude order inside "geo".
                put("geo", JSONArray(ArrayList<Double>().apply {
                    add(lng)
                    add(lat)
                }))
            }
            val response = RequestUtils.safeCall { repository().getSosNumber(body) }
            // The SOS number is stored only when the call succeeded; a null response still reaches
            // the collector below.
            response?.run { repository().setSosPhoneNumber(sosPhoneNumber) }
            collector.emit(response)
        }
    }

    inner class GetFleetInfoCoroutine(private val fleetId: String, private val vehicleType: String, private val corporateId: String?, private val pricingType: Int)
    {
        suspend fun invoke(collector: FlowCollector<FleetInfoResponse>)
        {
            // A null corporateId is sent as an empty string.
            val query = RequestBuilder.buildFleetInfoQuery(fleetId, vehicleType, corporateId ?: String(), pricingType)
            val response = RequestUtils.safeCall(VersionSafe(this@BooksViewModel, query))
            collector.emit(response)
        }
    }

    inner class GetMenuItemsCoroutine(private val menuId: String?, private val currencyISO: String?)
    {
        suspend fun invoke(collector: FlowCollector<String?>)
        {
            // A null or empty menuId emits null without calling the repository, so collectors
            // always get a value on this path.
            if (menuId.isNullOrEmpty()) return collector.emit(null)
            val response = RequestUtils.safeCall { repository().getMenuItems(menuId, currencyISO) }
            // When safeCall yields null nothing is emitted here, unlike the empty-menuId case.
            if (response != null) collector.emit(getCategoryUrlHint(response.data))
        }
    }

    inner class GetMenuDetailCoroutine(private val currencyISO: String, private val menuData: DeliveryInfo.MenuData)
    {
        suspend fun invoke(collector: FlowCollector<MenuDetailResponse?>)
        {
            val body = hashMapOf<String, Any>(
                    "currency" to currencyISO,
                    "items" to menuData.selectedItems)

            val response = RequestUtils.safeCall { repository().getMenuDetail(body) }

            // A failed request reports the error and still emits null so the collector is not left
            // waiting.
            if (response == null) handleRequestError()
            collector.emit(response)
        }
    }
}
