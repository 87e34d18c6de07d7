/*
 * Shows a booking detail report. createIntent puts an optional currency string on the launch
 * intent with CLEAR_TOP set. onCreate adds the injected fragment to contentFrame when the
 * container is empty.
 */
package com.ralvalix.driver.ui.main.reports.report_booking_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity
import com.rideguidevip.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.ReportBookingDetailFragment
import unnamed.ReportBookingDetailPresenter

class ReportBookingDetailActivity : AppActivity<ReportBookingDetailPresenter>() {

    /**
     * layoutRes is a public Java field holding the layout id that layoutId returns.
     */
    @JvmField val layoutRes = R.layout.report_booking_detail_act

    override fun layoutId() = layoutRes

    override fun presenterClass(): Class<ReportBookingDetailPresenter> = ReportBookingDetailPresenter::class.java

    @Inject @JvmField var fragmentProvider: Lazy<ReportBookingDetailFragment>? = null

    companion object {

        /**
         * currency may be null; the extra is still written, so getStringExtra("Currency") then
         * returns null.
         */
        fun createIntent(context: Context, currency: String?): Intent =
                Intent(context, ReportBookingDetailActivity::class.java).apply {
                    // CLEAR_TOP removes any activities above an existing instance of this screen
                    // in the task.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("Currency", currency)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This keeps a single fragment in contentFrame when the activity is recreated.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

}
