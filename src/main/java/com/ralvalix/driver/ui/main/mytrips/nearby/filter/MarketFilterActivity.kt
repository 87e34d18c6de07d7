/*
 * Opens the market filter screen inside a booking-presenter activity. createIntent packs a
 * FilterModel into the launch intent. onCreate turns on home-up navigation and adds the injected
 * fragment to contentFrame if none is there yet.
 */
package com.ralvalix.driver.ui.main.mytrips.nearby.filter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity
import com.rideguidevip.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.BookingPresenter
import unnamed.FilterModel
import unnamed.FragmentHelper
import unnamed.MarketFilterFragment

class MarketFilterActivity : AppActivity<BookingPresenter>() {

    /**
     * layoutRes is exposed as a plain Java field, and layoutId returns it.
     */
    @JvmField val layoutRes = R.layout.market_filter_act

    override fun layoutId() = layoutRes

    override fun presenterClass(): Class<BookingPresenter> = BookingPresenter::class.java

    @Inject @JvmField var fragmentProvider: Lazy<MarketFilterFragment>? = null

    companion object {

        /**
         * The model is stored under the key "FilterModel", and the receiving side must read it
         * with that same key.
         */
        fun createIntent(context: Context, filterModel: FilterModel): Intent =
                Intent(context, MarketFilterActivity::class.java).apply {
                    putExtra("FilterModel", filterModel)
                    // With CLEAR_TOP, if this activity already sits in the task, the activities
                    // above it are removed before the intent is delivered.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHomeUp(true)

        // The add runs only when contentFrame is empty, so recreation does not duplicate the
        // filter fragment.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

}
