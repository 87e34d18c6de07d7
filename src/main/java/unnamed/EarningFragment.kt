package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.rideguidevip.driver.R
import javax.inject.Inject

/** The earnings detail: shows the title and currency its activity was opened with, keeps the report. */
class EarningFragment @Inject constructor() : Fragment(R.layout.earning_frag) {
    /**
     * Null when the activity was started without a "report" extra.
     */
    var report: ReportResponse? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reads the hosting activity's intent, so the data comes from whatever started that
        // activity.
        val intent = requireActivity().intent
        // title and iso sit in a nested "bundle" extra; without it both fields show empty.
        val bundle = intent.getBundleExtra("bundle")
        view.findViewById<TextView>(R.id.tvTitle).text = bundle?.getString("title")
        view.findViewById<TextView>(R.id.tvCurrency).text = bundle?.getString("iso")
        // A "report" extra of another type throws ClassCastException; a missing one gives null.
        report = intent.getSerializableExtra("report") as ReportResponse?
    }
}
