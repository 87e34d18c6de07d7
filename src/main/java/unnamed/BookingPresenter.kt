package unnamed

import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/** The presenter of the trips and marketplace screens: the repository and the fleet's settings. */
class BookingPresenter @Inject constructor(private val repository: Repository) {
    /** The last request's state for the screen: FINISHED or FAILED, null before any. */
    val requestState = MutableStateFlow<Int?>(null)

    /**
     * The same repository the presenter reads the fleet settings from.
     */
    fun repository() = repository

    /**
     * StateFlow drops a value equal to the current one, so a second finish in a row reaches no
     * collector.
     */
    fun onRequestFinished() {
        requestState.value = FINISHED
    }

    fun onRequestFailed() {
        requestState.value = FAILED
    }

    /**
     * Null while fleet settings are absent; every flag below then reads false.
     */
    private fun booking() = repository.fleetSettings()?.booking

    fun hasServiceOptions() = booking()?.serviceOptions == true

    fun hasServiceSelection() = booking()?.serviceSelection == true

    fun hasServicePreferences() = booking()?.servicePreferences == true

    /** A book the driver already took is kept by the repository. */
    fun isBookHandled(bookId: String) = repository.getBook(bookId) != null

    /**
     * 0 also when settings are absent, which Booking documents as showing all stops.
     */
    fun getDispatchCount() = booking()?.dispatchCount ?: 0

    fun isShowTotalWithoutPromo() = booking()?.showTotalWithoutPromo == true

    /**
     * A null vehicle type is never in the list of strings, so it reads false, as a missing list
     * does.
     */
    fun isEtaVisibleFor(vehicleType: String?) = booking()?.etaFareVehicleTypes?.contains(vehicleType) == true

    fun isPaymentHidden() = repository.fleetSettings()?.payment?.hidePayment == true

    /**
     * Kilometres when the settings or their unit are missing.
     */
    fun getDistanceUnit() = repository.fleetSettings()?.navigation?.distanceUnit ?: "km"

    /**
     * Values of requestState; null there means no request has ended yet.
     */
    companion object {
        const val FINISHED = 1
        const val FAILED = 2
    }
}
