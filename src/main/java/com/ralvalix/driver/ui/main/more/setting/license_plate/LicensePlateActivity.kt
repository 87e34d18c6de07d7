/*
 * Hosts the license plate screen inside its own layout. It sets the title from a string resource
 * and adds the injected fragment to the contentFrame view once.
 */
package com.ralvalix.driver.ui.main.more.setting.license_plate

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity
import com.rideguidevip.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.LicensePlateFragment
import unnamed.LicensePlatePresenter

class LicensePlateActivity : AppActivity<LicensePlatePresenter>() {

    override fun layoutId(): Int = R.layout.license_plate_act

    override fun presenterClass(): Class<LicensePlatePresenter> = LicensePlatePresenter::class.java

    @Inject @JvmField var fragmentProvider: Lazy<LicensePlateFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setTitle with a resource id resolves the string for the current locale.
        setTitle(R.string.license_plate)

        // The fragment is added only when contentFrame is empty, so a restored fragment is not
        // stacked under a new one.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

}
