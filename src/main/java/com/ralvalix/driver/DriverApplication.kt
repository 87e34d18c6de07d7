package com.ralvalix.driver

import android.app.Application

/** The app's start: builds the Dagger component that the rest of the app is taken from. */
class DriverApplication : Application() {
    lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()
        component = DaggerAppComponent.factory().create(this)
    }
}
