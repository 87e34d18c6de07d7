/*
 * Hosts the shift screen in the shared container layout by adding the injected fragment to
 * flContainer once. It reads no extras, so any caller can start it with a plain intent.
 */
package com.ralvalix.driver.ui.main.more.setting.shift

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity
import com.rideguidevip.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.ShiftFragment
import unnamed.ShiftPresenter

class ShiftActivity : AppActivity<ShiftPresenter>() {

    override fun layoutId(): Int = R.layout.fragment_container

    override fun presenterClass(): Class<ShiftPresenter> = ShiftPresenter::class.java

    @Inject @JvmField var fragmentProvider: Lazy<ShiftFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A fragment restored by the fragment manager after recreation already fills flContainer,
        // so no second one is added.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
        }
    }

}
