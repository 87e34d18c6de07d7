package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.rideguidevip.driver.R
import javax.inject.Inject

/** The report booking detail: shows the currency its activity was opened with. */
class ReportBookingDetailFragment @Inject constructor() : Fragment(R.layout.report_booking_detail_frag) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reads the "Currency" extra of the host activity's intent; when it is absent the text is
        // set to null and shows empty.
        view.findViewById<TextView>(R.id.tvCurrency).text = requireActivity().intent.getStringExtra("Currency")
    }
}
