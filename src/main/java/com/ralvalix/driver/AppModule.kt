package com.ralvalix.driver

import android.content.Context
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.ApiService
import unnamed.DataSource
import unnamed.MenuApi
import unnamed.PreferencesTokenStorage
import unnamed.RemoteDataSource
import unnamed.RequestExecutor
import unnamed.SocketRequestExecutor
import unnamed.TokenStorage

/**
 * The remote API layer: HTTP client, JSON, the Retrofit services, the socket client and the
 * local store.
 */
@Module
class AppModule {
    /**
     * One client, shared by Retrofit and the socket executor.
     */
    @Provides
    @Singleton
    fun okHttpClient(): OkHttpClient = OkHttpClient()

    /**
     * The same instance serves the Retrofit converter and the token storage.
     */
    @Provides
    @Singleton
    fun gson(): Gson = Gson()

    /** Every call passes its absolute URL, so the base URL here is never used. */
    @Provides
    @Singleton
    fun retrofit(client: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    @Provides
    @Singleton
    fun apiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)

    @Provides
    @Singleton
    fun menuApi(retrofit: Retrofit): MenuApi = retrofit.create(MenuApi::class.java)

    @Provides
    @Singleton
    fun requestExecutor(client: OkHttpClient): RequestExecutor = SocketRequestExecutor(client)

    @Provides
    @Singleton
    fun tokenStorage(context: Context, gson: Gson): TokenStorage = PreferencesTokenStorage(context, gson)

    /**
     * Unscoped, so the lifetime of what this returns is set by RemoteDataSource's own binding.
     */
    @Provides
    fun dataSource(remote: RemoteDataSource): DataSource = remote
}
