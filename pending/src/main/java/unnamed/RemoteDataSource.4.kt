package unnamed

import android.content.Context
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * Each call goes either through apiService at an absolute URL built from baseUrl or reportBaseUrl,
 * or through client.emit by event name.
 */
@Singleton
class RemoteDataSource @Inject constructor(
    private val apiService: ApiService,
    private val gson: Gson,
    private val client: RequestExecutor,
    private val cacheStore: TokenStorage,
    private val context: Context
) : DataSource {

    companion object {

    }

    /**
     * The caller supplies the full URL, so this call is not tied to baseUrl.
     */
    override suspend fun translate(
        url: String,
        to: String,
        input: String,
        fleetId: String,
        userId: String
    ): TranslateResponse {
        // Retried through retryIO like the other HTTP calls, so the translation request may be
        // sent more than once.
        return retryIO {
            apiService.translate(url, to, input, fleetId, userId)
        }
    }

    override suspend fun getAboutSetting(queries: HashMap<String, Any?>): AboutSettingResponse {
        return retryIO { apiService.getAboutSetting("${baseUrl}/api/v3/about/get_content", queries) }
    }

    /**
     * This is the only endpoint built on reportBaseUrl; every other HTTP call here uses baseUrl.
     */
    override suspend fun getSettlementReport(queries: HashMap<String, Any?>): SettlementReportResponse {
        return retryIO {
            apiService.getSettlementReport(
                "${reportBaseUrl}/api/v1/report/get-settlement-history",
                queries
            )
        }
    }

    /**
     * The map here takes non-null values, unlike the Any? maps used by the read calls.
     */
    override suspend fun updateBankingInfo(queries: HashMap<String, Any>): UpdateBankingInfoResponse {
        return retryIO {
            apiService.updateBankingInfo(
                "${baseUrl}/api/v3/update_bank_profile",
                queries
            )
        }
    }


    override suspend fun getBanners(queries: HashMap<String, Any>): List<Banner> {
        return retryIO { apiService.getBanners("$baseUrl/api/v3/setting/get_banner_ads", queries) }
    }

    override suspend fun getShortLinkShare(queries: HashMap<String, Any?>): ShortLinkResponse {
        return retryIO { apiService.getShortLinkShare("$baseUrl/api/v3/deeplink", queries) }
    }

    override suspend fun updateContact(queries: HashMap<String, Any>): Any {
        return retryIO {
            apiService.updateContact("$baseUrl/api/v3/emergency/update_contact", queries)
        }
    }

    override suspend fun getBonusTopUp(queries: HashMap<String, Any?>): BonusTopUpResponse {
        return retryIO { apiService.getBonusTopUp("${baseUrl}/api/v3/check_bonus_top_up", queries) }
    }

    override suspend fun getStreetSharingETA(queries: HashMap<String, Any?>): StreetSharingEtaResponse {
        return retryIO {
            apiService.getStreetSharingEta(
                "$baseUrl/api/v3/eta/eta_fare_sharing",
                queries
            )
        }
    }

    // Sent through the request executor by event name instead of the HTTP API.
    override suspend fun updateBDestination(json: JSONObject): UpdateBDestinationResponse {
        // Unlike the other calls, this one is not wrapped in retryIO, so a failed emit is not
        // retried here.
        return client.emit(
            "updateBDestination",
            json,
            UpdateBDestinationResponse::class.java
        )
    }

    override suspend fun getBook(queries: HashMap<String, Any?>): BookResponse {
        return retryIO { apiService.getBook("$baseUrl/api/v3/booking/get_info", queries) }
    }


    override suspend fun getStripeLogin(): StripeLoginResponse {
        return retryIO {
            apiService.getStripeLogin(
                "$baseUrl/api/v3/stripe-connect/login"
            )
        }
    }


    /**
     * Also emitted through the request executor rather than apiService and not retried; the reply
     * is decoded as Any, so callers get no typed response.
     */
    override suspend fun updateDeviceToken(json: JSONObject): Any? {
        return client.emit(
            "updateDeviceToken",
            json,
            Any::class.java
        )
    }

    /**
     * Wrapped in retryIO, so the accept request may reach the server more than once if an earlier
     * attempt fails.
     */
    override suspend fun acceptBooking(queries: HashMap<String, Any?>): AcceptBookingResponse {
        return retryIO {
            apiService.acceptBooking(
                "$baseUrl/api/v3/marketplace/accept_booking",
                queries
            )
        }
    }

}
