/*
 * Shows one PreferredRouteFragment in its container, made by Dagger only when needed.
 */
package com.ralvalix.driver.ui.main.mytrips.preferred

import android.os.Bundle
import com.ralvalix.driver.AppActivity
import com.rideguidevip.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.PreferredRouteFragment

/** Hosts the preferred intercity route search. */
class PreferredRouteActivity : AppActivity<Any>() {

    override fun layoutId(): Int = R.layout.fragment_container

    /** The search has no presenter: presenter() is null. */
    override fun presenterClass(): Class<Any> = Any::class.java

    /**
     * Lazy defers building the fragment until get(), so a restored start builds none.
     */
    @Inject @JvmField var fragmentProvider: Lazy<PreferredRouteFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager has already restored the fragment here, and adding
        // it again would stack a second copy.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addFragment(this, fragmentProvider!!.get(), R.id.flContainer)
        }
    }
}
