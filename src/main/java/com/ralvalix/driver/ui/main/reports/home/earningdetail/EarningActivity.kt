/*
 * Shows earning details for a report. createIntent stores the ReportResponse directly as an extra
 * and puts the title and iso strings into a nested Bundle. onCreate adds the injected fragment to
 * contentFrame once.
 */
package com.ralvalix.driver.ui.main.reports.home.earningdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity
import com.rideguidevip.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.EarningFragment
import unnamed.EarningPresenter
import unnamed.FragmentHelper
import unnamed.ReportResponse

class EarningActivity : AppActivity<EarningPresenter>() {

    override fun layoutId(): Int = R.layout.report_earnings_activity

    override fun presenterClass(): Class<EarningPresenter> = EarningPresenter::class.java

    @Inject @JvmField var fragmentProvider: Lazy<EarningFragment>? = null

    companion object {

        /**
         * The strings are not top-level extras. A reader must call getBundleExtra("bundle") and
         * then getString("title") or getString("iso").
         */
        fun createIntent(context: Context, response: ReportResponse, title: String, iso: String): Intent =
                Intent(context, EarningActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // For example, title "Week" and iso "USD" end up as extras {report: response,
                    // bundle: {title: "Week", iso: "USD"}}.
                    val bundle = Bundle()
                    bundle.run {
                        putString("title", title)
                        putString("iso", iso)
                    }

                    // The report travels under the key "report", separate from the nested bundle.
                    putExtra("report", response)
                    putExtra("bundle", bundle)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A restored fragment already fills the container, so this add is skipped on recreation.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

}
