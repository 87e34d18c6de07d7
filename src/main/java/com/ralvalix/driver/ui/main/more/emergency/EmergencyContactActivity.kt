package com.ralvalix.driver.ui.main.more.emergency

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity
import com.rideguidevip.driver.R
import dagger.Lazy
import dagger.Module
import dagger.Provides
import javax.inject.Inject
import unnamed.AddEmergencyContactFragment
import unnamed.BaseVmFragment
import unnamed.EmergencyContact
import unnamed.FragmentHelper

/** Hosts the emergency contact editor: add mode, or edit mode for the contact in its intent. */
class EmergencyContactActivity : AppActivity<Any>() {

    override fun layoutId(): Int = R.layout.fragment_container

    /** The editor has no presenter: presenter() is null. */
    override fun presenterClass(): Class<Any> = Any::class.java

    /**
     * Lazy, so the fragment is built only when none was restored.
     */
    @Inject @JvmField var fragmentProvider: Lazy<AddEmergencyContactFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the restored fragment is kept; adding another would stack two.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            FragmentHelper.addFragment(this, fragmentProvider!!.get(), R.id.flContainer)
        }
    }

    override fun onBackPressed() {
        // The fragment gets the press first; a fragment that is not a BaseVmFragment, or one
        // returning false, falls back to the default.
        if ((supportFragmentManager.findFragmentById(R.id.flContainer) as? BaseVmFragment<*>)?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    /** Gives the editor the contact to edit, null in add mode. */
    @Module
    object ContactModule {
        /**
         * Unscoped, so the intent is read on each injection; a missing extra gives null, which
         * means add mode.
         */
        @Provides
        fun contact(activity: EmergencyContactActivity): EmergencyContact? =
            activity.intent.getSerializableExtra(EXTRA_CONTACT) as EmergencyContact?
    }

    companion object {
        const val EXTRA_CONTACT = "contact"

        fun createIntent(context: Context, contact: EmergencyContact?): Intent =
            Intent(context, EmergencyContactActivity::class.java).putExtra(EXTRA_CONTACT, contact)
    }
}
