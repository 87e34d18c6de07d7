/*
 * Hosts the ringtone screen by adding one injected fragment to the contentFrame view of its own
 * layout. It reads no intent extras and does no other setup beyond what the base activity does.
 */
package com.ralvalix.driver.ui.main.more.setting.ringtone

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity
import com.rideguidevip.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.RingtoneFragment
import unnamed.RingtonePresenter

class RingtoneActivity : AppActivity<RingtonePresenter>() {

    override fun layoutId(): Int = R.layout.ringtone_act

    override fun presenterClass(): Class<RingtonePresenter> = RingtonePresenter::class.java

    /**
     * The fragment is not created until get() is called.
     */
    @Inject @JvmField var fragmentProvider: Lazy<RingtoneFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Checking the container first keeps a single fragment instance across recreation.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

}
