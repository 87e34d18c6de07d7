/*
 * Fetches the mask-face setting for a location. Only a non-null converted result is saved and
 * emitted.
 */
package unnamed

import android.location.Location
import kotlinx.coroutines.flow.FlowCollector

suspend fun MainViewModel.maskFaceSettingFlow(location: Location, collector: FlowCollector<ApiModels.MaskFaceSetting>){
    val queries = HashMap<String, Any>()
    // The geo value lists longitude before latitude.
    queries["geo"] = listOf(location.longitude, location.latitude)
    val r = convert{
        model().getMaskFaceSetting(queries)
    }
    r?.let {
        model().saveMaskFaceSetting(it)
        collector.emit(it)
    }
}
