package com.ralvalix.driver

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dagger.android.AndroidInjection
import javax.inject.Inject
import javax.inject.Provider

/** The base of the app's screens: injected before onCreate, with its layout, presenter and up arrow. */
abstract class AppActivity<P : Any> : AppCompatActivity() {
    @Inject
    lateinit var presenters: Map<Class<*>, @JvmSuppressWildcards Provider<Any>>

    /**
     * Looked up on first call, which must come after injection in onCreate. A class with no map
     * entry gives null; a mismatched instance makes cast throw.
     */
    private val presenter by lazy { presenters[presenterClass()]?.get()?.let { presenterClass().cast(it) } }

    abstract fun layoutId(): Int

    abstract fun presenterClass(): Class<P>

    fun presenter(): P? = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects before super.onCreate, so fields are set before any restored fragment starts.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
    }

    fun setHomeUp(enabled: Boolean) = supportActionBar?.setDisplayHomeAsUpEnabled(enabled)

    /** The up arrow goes back. */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
