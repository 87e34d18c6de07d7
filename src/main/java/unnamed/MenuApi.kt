/*
 * Declares the Retrofit calls for fetching a menu and its detail. Both calls take a full request
 * URL instead of a relative path, along with Authorization and Accept-Language headers. The menu
 * uses GET with a currencyISO query parameter, and the detail POSTs its query map as the request
 * body.
 */
package unnamed

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The menu service's HTTP API; calls carry the access token as "Token <access>".
 */
@JvmSuppressWildcards
interface MenuApi {
    @GET
    suspend fun getMenu(
        @Url url: String,
        @Query("currencyISO") currencyISO: String,
        @Header("Authorization") token: String,
        @Header("Accept-Language") lang: String
    ): MenuResponse

    @POST
    suspend fun getMenuDetail(
        @Url url: String,
        @Body queries: HashMap<String, Any>,
        @Header("Authorization") token: String,
        @Header("Accept-Language") language: String
    ): MenuDetailResponse
}
