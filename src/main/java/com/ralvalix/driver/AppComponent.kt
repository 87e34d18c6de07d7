package com.ralvalix.driver

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton
import unnamed.DataSource

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun dataSource(): DataSource

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): AppComponent
    }
}
