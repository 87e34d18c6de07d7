/*
 * Shows the settings screen by putting one injected fragment into the flContainer view of the
 * shared container layout. It forwards a campaign id to the presenter only when both notification
 * extras are present. The lifecycle steps and extra keys match those of the profile screen.
 */
package com.ralvalix.driver.ui.main.more.setting

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity
import com.rideguidevip.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.SettingFragment
import unnamed.SettingPresenter

class SettingActivity : AppActivity<SettingPresenter>() {

    override fun layoutId(): Int = R.layout.fragment_container

    override fun presenterClass(): Class<SettingPresenter> = SettingPresenter::class.java

    /**
     * Dagger's Lazy builds the fragment on the first get() and returns that same instance on later
     * calls.
     */
    @Inject @JvmField var fragmentProvider: Lazy<SettingFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is skipped on recreation, when the container already holds the restored fragment.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
        }

        // Both reads are null-safe, so a launch without extras leaves fromNotification false and
        // campaignId null.
        val fromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")

        // Opened from a push notification that carries a campaign
        if (fromNotification && !campaignId.isNullOrEmpty()) {
            presenter()?.handleCampaign(campaignId)
        }
    }

}
