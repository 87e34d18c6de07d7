package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/** The preferred-route search: routes between two places, the zone of a point, the chosen route. */
class PreferredRouteViewModel @Inject constructor() : BaseViewModel() {
    /**
     * null after a failed search, so observers can tell failure from an empty result.
     */
    private val routes = MutableLiveData<List<RouteItem>?>()
    private val zone = MutableLiveData<IntercityZoneResponse?>()

    /** The routes found, null when the search failed. */
    fun getRoutes(): LiveData<List<RouteItem>?> = routes

    /** The zone of the point, null when the lookup failed. */
    fun getZone(): LiveData<IntercityZoneResponse?> = zone

    /**
     * A failed search posts null rather than keeping the previous routes.
     */
    fun findRoutes(departure: String, arrival: String) =
        request(viewModelScope, { api.searchRoute(departure, arrival) }, { routes.value = it }, onError = { routes.value = null })

    /** geo is "lng,lat". */
    fun loadZone(geo: String) =
        request(viewModelScope, { api.getIntercityZoneName(geo) }, { zone.value = it }, onError = { zone.value = null })

    /** The departure and arrival of the route the driver chose last, or null. */
    fun getSavedRoute(): Pair<String, String>? =
        api.preferredRoute()?.let { Pair(it.departure.orEmpty(), it.arrival.orEmpty()) }

    /**
     * Stored locally only; nothing is sent to the server.
     */
    fun selectRoute(route: RouteItem) = api.savePreferredRoute(route)
}
