/*
 * One app-wide Dagger graph, built from a context by the factory and kept by DriverApplication; it
 * injects the application, hands out the data layer, several view models and a presenter directly,
 * and gives BaseVmFragment a map of view-model providers keyed by class.
 */
package com.ralvalix.driver

import android.content.Context
import androidx.lifecycle.ViewModel
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import javax.inject.Provider
import javax.inject.Singleton
import unnamed.BookingPresenter
import unnamed.BooksViewModel
import unnamed.DataSource
import unnamed.MainViewModel
import unnamed.Repository
import unnamed.TopupCustomerViewModel

@Singleton
@Component(modules = [AppModule::class, AndroidInjectionModule::class, ScreenModule::class])
interface AppComponent {
    fun inject(application: DriverApplication)

    fun dataSource(): DataSource

    fun repository(): Repository

    fun mainViewModel(): MainViewModel

    fun topupCustomerViewModel(): TopupCustomerViewModel

    fun bookingPresenter(): BookingPresenter

    fun booksViewModel(): BooksViewModel

    /**
     * A class without an entry here makes the getValue in BaseVmFragment's factory throw.
     */
    fun viewModels(): Map<Class<*>, @JvmSuppressWildcards Provider<ViewModel>>

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): AppComponent
    }
}
