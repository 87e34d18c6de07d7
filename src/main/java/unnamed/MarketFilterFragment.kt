package unnamed

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.rideguidevip.driver.R
import javax.inject.Inject

/** The marketplace filter screen; keeps the filter its activity was opened with. */
class MarketFilterFragment @Inject constructor() : Fragment(R.layout.market_filter_frag) {
    /**
     * Null when the activity was started without a "FilterModel" extra.
     */
    var filterModel: FilterModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An extra of another type throws ClassCastException.
        filterModel = requireActivity().intent.getSerializableExtra("FilterModel") as FilterModel?
    }
}
