/*
 * Builds marketplace query parameters from the vehicle type, location, zones, time window and the
 * enabled service and additional-service texts, then fetches the list and emits the result.
 */
package unnamed

import android.location.Location
import kotlinx.coroutines.flow.FlowCollector

/**
 * Fetch the marketplace list.
 * Emits null without a request when no time is given.
 */
internal class MarketplaceListFlow(
    private val time: Pair<String, String>,
    private val presenter: BookingPresenter,
    private val currentSetting: CurrentSetting,
    private val location: Location,
    private val zones: List<String>?,
) {
    suspend fun run(collector: FlowCollector<MarketplaceListResponse?>) {
        // Only the first value of time is checked, and an empty one skips the repository entirely.
        if (time.first.isEmpty()) {
            collector.emit(null)
            return
        }
        val vehicle = presenter.repository().currentVehicle()
        // With no current vehicle, an empty car type goes to the query builder.
        val carType = vehicle?.vehicleType ?: ""
        val locations: List<String>? =
            if (presenter.hasServiceOptions() || presenter.hasServiceSelection() || presenter.hasServicePreferences()) {
                currentSetting.arrayServices.filter { it.enable == true }.map { it.text }
            } else null
        val addlService: List<String>? =
            if (presenter.hasServiceOptions() || presenter.hasServiceSelection() || presenter.hasServicePreferences()) {
                currentSetting.arrayAddl.filter { it.enable == true }.map { it.text }
            } else null
        val params = QueryBuilder.buildMarketplaceQueries(carType, location, zones, time, locations, addlService)

        val data = RequestUtils.safeCall { presenter.repository().getListMarketplace(params) }
        presenter.onRequestFinished()

        if (data == null) {
            presenter.onRequestFailed()
        }
        // Null data is still emitted, after the failure report.
        collector.emit(data)
    }
}
