package com.ralvalix.driver

import android.app.Application
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/** The app's start: builds the Dagger component that the rest of the app is taken from. */
class DriverApplication : Application(), HasAndroidInjector {
    lateinit var component: AppComponent

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun onCreate() {
        super.onCreate()
        // Set first, because inject() below and every screen's injection read this component.
        component = DaggerAppComponent.factory().create(this)
        component.inject(this)
    }

    /**
     * An activity's AndroidInjection.inject finds its injector here.
     */
    override fun androidInjector() = androidInjector
}
