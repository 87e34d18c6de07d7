/*
 * Finds the driver's address and the route distance to the booking's pickup, then passes both to
 * callChauffeurDropOff. The route service first reverse-geocodes the driver's coordinates, then
 * requests a route from the pickup through the driver position and the stops.
 */
package unnamed

import android.location.Location

/**
 * Extracted from BooksViewModel.callDirectionChauffeur
 */
internal class CallDirectionChauffeur(
    private val viewModel: BooksViewModel,
    private val booking: Book,
    private val driverLocation: Location,
    private val stops: RoutePoint
) {
    suspend operator fun invoke() {
        val listItems = booking.listLocationItems()
        // first() throws NoSuchElementException if the booking has no location items.
        val pickup = listItems.first().location?.latLngString.orEmpty()
        val waypoints = mutableListOf<String>().apply {
            add("${driverLocation.latitude},${driverLocation.longitude}")
            // Reverses listItems in place, so the stops follow the driver position in reverse
            // order; items without coordinates are skipped.
            listItems.reverse()
            listItems.forEach { info -> info.location?.latLngString?.let(::add) }
        }
        val geocoder = viewModel.getRouteService(viewModel.getAppContext())
            .geocode("${driverLocation.latitude},${driverLocation.longitude}")
        // If geocoding fails, the fallback detail stores geo as longitude first, then latitude.
        val driverDetail = (geocoder as? SearchSuccess)?.searchDetail ?: SearchDetail().apply {
            geo = doubleArrayOf(driverLocation.longitude, driverLocation.latitude)
        }
        val route = viewModel.getRouteService(viewModel.getAppContext())
            .getRoute(pickup, waypoints.toTypedArray(), true, viewModel.api.getTravelMode())
        // A failed route request gives a distance of 0.0 rather than an error.
        val distance = (route as? ApiSuccess)?.distance ?: 0.0
        viewModel.callChauffeurDropOff(
            booking,
            driverLocation,
            stops,
            true,
            distance,
            driverDetail
        )
    }
}
