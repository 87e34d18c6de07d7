package unnamed

import com.rideguidevip.driver.R

/** The views of layout preferred_frag. */
object ResourceIds {
    const val edtDeparture = R.id.edtDeparture
    const val edtArrival = R.id.edtArrival
    const val imvClearDeparture = R.id.imvClearDeparture
    const val imvClearArrival = R.id.imvClearArrival
    const val imvSwap = R.id.imvSwap
    const val progress = R.id.progress
    const val rcvRoutes = R.id.rcvRoutes
    const val tvTitle = R.id.tvTitle
    const val imvNoRoute = R.id.imvNoRoute
    const val tvNoRoute = R.id.tvNoRoute
}
