package unnamed

import android.content.Context
import com.rideguidevip.driver.R

/** A booking as the server sends it and the app keeps it. */
class Book(val bookId: String? = null) {
    /**
     * Book has a no-arg constructor, so Gson keeps these defaults for any field the reply omits.
     */
    var tripId: String? = null
    var groupId: String? = null
    var fleetId: String? = null
    var driverUserId: String? = null
    var status = 0
    var startTrip = false
    var canceled = 0
    var isReservation = false
    var marketplace = false

    /** How long the offer stands, in milliseconds, counted from receivedTime (epoch ms). */
    var offerInterval: String? = null
    /**
     * receivedTime plus the parsed offerInterval gives the offer's end; 1000 and "15000" end at
     * 16000.
     */
    var receivedTime = 0L
    var isHighLight = false
    var shortTrip = false
    var promoValue: String? = null
    var isFounderFund = false
    var isDelivery = false
    var isHideEta = false
    var jobType: String? = null
    var vehicleType: String? = null
    var psgName: String? = null
    var currencyISO: String? = null
    var fare: Double? = null
    var totalWithoutPromo: Double? = null
    var grossEarning: Double? = null
    var showGrossEarning = false
    var etaFare: EtaFare? = null
    var deliveryInfo: DeliveryInfo? = null
    var paymentMethod: String? = null
    var primaryPartialMethod: String? = null
    var showPrimaryPayment = false

    /** Kilometres to the pickup, and the estimated time there in seconds. */
    var distance = 0.0
    var estimate = 0.0
    var pickup: SearchDetail? = null
    var extraDestination: List<SearchDetail>? = null
    var destination: SearchDetail? = null
    var createdTime: String? = null
    var arrivedTime: String? = null
    var droppedOffTime: String? = null
    var countdownDuration: Int? = null
    var streetSharing: SharedRide? = null
    var puPoints: MutableList<StreetSharing>? = null
    var doPoints: MutableList<StreetSharing>? = null
    var services: List<Service>? = null
    var deliveryPhotos: List<String>? = null
    var goodPhotos: List<String>? = null
    var bookType: Any? = null
    var typeRate: Any? = null

    /**
     * Renames the getter for Java, because the property's default getter would clash with
     * isCarHailing() below on the JVM.
     */
    @get:JvmName("carHailing")
    var isCarHailing = false

    fun isCarHailing() = isCarHailing

    /**
     * An exact, case-sensitive match; any other job type, or null, is neither.
     */
    fun isFoodOrMart() = jobType == "food" || jobType == "mart"

    /** The pickup, the extra destinations and the destination, in that order. */
    fun listLocationItems(): MutableList<LocationItem> =
        (listOfNotNull(pickup) + extraDestination.orEmpty() + listOfNotNull(destination)).map { LocationItem(it) }.toMutableList()

    fun getPaymentText(context: Context): String? = getPaymentMethodName(context, paymentMethod)

    /** Cash is paid outside the app. */
    fun isOfflinePayment() = paymentMethod == CASH

    fun isShowGrossEarning() = showGrossEarning

    companion object {
        /**
         * isOfflinePayment and getPaymentMethodName both match this value exactly.
         */
        const val CASH = "cash"

        /** The name of a payment method, or null for an unknown one. */
        fun getPaymentMethodName(context: Context, method: String?): String? = when (method) {
            // Only these three values have names; any other method, or null, gives null.
            CASH -> context.getString(R.string.payment_cash)
            "credit" -> context.getString(R.string.payment_card)
            "wallet" -> context.getString(R.string.payment_wallet)
            else -> null
        }
    }
}
