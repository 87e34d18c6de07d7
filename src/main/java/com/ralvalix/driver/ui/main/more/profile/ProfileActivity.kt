/*
 * Shows the profile screen by placing one injected fragment in the flContainer view. When it is
 * opened from a notification that carries a campaign id, it hands that id to the presenter's
 * handleCampaign. layoutId and presenterClass tell the base activity which layout and presenter to
 * use.
 */
package com.ralvalix.driver.ui.main.more.profile

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity
import com.rideguidevip.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.ProfileFragment
import unnamed.ProfilePresenter

class ProfileActivity : AppActivity<ProfilePresenter>() {

    override fun layoutId(): Int = R.layout.fragment_container

    override fun presenterClass(): Class<ProfilePresenter> = ProfilePresenter::class.java

    @Inject @JvmField var fragmentProvider: Lazy<ProfileFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After a rotation or process restore, the fragment manager re-attaches the earlier
        // fragment, so adding only into an empty container avoids a second copy.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.flContainer)
        }


        // A missing intent or extra yields false here and null for campaignId. For example,
        // is_from_notification true with campaignId "" skips the presenter call below.
        val fromNotification = intent?.getBooleanExtra("is_from_notification", false) ?: false
        val campaignId = intent?.getStringExtra("campaignId")


        // Opened from a push notification that carries a campaign
        if (fromNotification && !campaignId.isNullOrEmpty()) {
            // If presenter() returns null, the campaign id is silently dropped.
            presenter()?.handleCampaign(campaignId)
        }
    }
}
