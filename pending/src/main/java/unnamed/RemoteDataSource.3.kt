package unnamed

import android.content.Context
import com.google.gson.Gson
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class RemoteDataSource @Inject constructor(
    private val apiService: ApiService,
    private val gson: Gson,
    private val client: RequestExecutor,
    private val cacheStore: TokenStorage,
    private val context: Context
) : DataSource {

    companion object

     /**
      * Socket-style calls pass an event name, a JSON body and the class the reply is parsed into,
      * and they skip retryIO; any retrying is left to the client.
      */
     override suspend fun deliveryCollect(body: JSONObject): DeliveryStatusResponse =
        client.execute("delivery_collect", body, DeliveryStatusResponse::class.java)


     override suspend fun deliveryComplete(body: JSONObject): DeliveryCompleteResponse =
        client.execute("delivery_complete", body, DeliveryCompleteResponse::class.java)



     override suspend fun deliveryDeliver(body: JSONObject): DeliveryStatusResponse =
        client.execute("delivery_deliver", body, DeliveryStatusResponse::class.java)

     override suspend fun getRouteDetail(
         id: String,
         number: Int,
         tripType: String
     ): RouteDetailResponse {
         // The API and URL are resolved inside the block passed to retryIO, so every run of the
         // block reads the base URL afresh instead of reusing one captured before the first
         // attempt.
         return retryIO {
             val api = getAppApi(this)
             // The route id is joined into the path as given, so it should not contain path
             // separators.
             val url = getBaseUrl(this) + "/api/v3/intercity/routes/" + id
             api.getIntercityRoute(url, number, tripType)
         }
     }

     override suspend fun getReferralReport(queries: HashMap<String, Any>): ReferralReportResponse {
         return retryIO {
             val api = getAppApi(this)
             // Report endpoints use getReportBaseUrl, not getBaseUrl, so moving a path between the
             // two builders sends it to a different host root.
             val url = "${getReportBaseUrl(this)}/api/v1/report/referral-earning"
             api.getReferralEarning(url, queries)
         }

     }

     override suspend fun getReport(queries: HashMap<String, Any>): TicketListResponse {
         return retryIO {
             val api = getAppApi(this)
             val url = getReportBaseUrl(this) + "/api/v1/report/list-tickets-by-driver"
             api.getListTicketsByDriver(url, queries)
         }
     }

     override suspend fun getReportSettlement(queries: HashMap<String, Any>): ReportSettlementResponse {
        return retryIO {
            val api = getAppApi(this)
            val url = "${getReportBaseUrl(this)}/api/v1/report/get-report-settlement"
            api.getReportSettlement(url, queries)
        }
    }

     override suspend fun topUpForDriver(queries: HashMap<String, Any>): TopUpResult {
         return retryIO {
             val api = getAppApi(this)
             // Driver and passenger top-ups share api.topUp and the TopUpResult type; only the
             // path differs.
             val url =  "${getBaseUrl(this)}/api/v3/driver_topup_driver"
             api.topUp(url, queries)
         }
     }

     override suspend fun topupDriverBalance(body: JSONObject): TopupDriverBalanceResponse =
         client.execute("topupDriverBalance", body, TopupDriverBalanceResponse::class.java)


     override suspend fun deleteListCreditToken(body: JSONObject): DeleteCreditTokenResponse =
         client.execute("deleteListCreditToken", body, DeleteCreditTokenResponse::class.java)

     override suspend fun getSOSNumber(queries: JSONObject): SosNumberResponse {
         return retryIO {
             val api = getAppApi(this)
             val url = "${getBaseUrl(this)}/api/v3/get_sos_phonenumber"
             // The endpoint takes a query map, so the JSONObject is turned into one with
             // RequestUtils.toMap before the call.
             api.getSosPhoneNumber(url, RequestUtils.toMap(queries))
         }
     }

     override suspend fun topUpForPax(queries: HashMap<String, Any>): TopUpResult {
        return retryIO {
            val api = getAppApi(this)
            val url = "${getBaseUrl(this)}/api/v3/driver_topup_pax"
            api.topUp(url, queries)
        }
    }

     override suspend fun getSettingMarketPlace(queries: HashMap<String, Any>): SettingMarketPlaceResponse {
        return retryIO {
            val api = getAppApi(this)
            val url = getBaseUrl(this)+ "/api/v3/marketplace/filter_setting"
            api.getMarketplaceFilterSetting(url,queries)
        }
    }


     override suspend fun editReferralCode(queries: HashMap<String, Any>): EditReferralCodeResponse {
        return retryIO {
            val api = getAppApi(this)
            val url = getBaseUrl(this)+ "/api/v3/referral/edit_code"
            api.editReferralCode(url,queries)
        }
    }

     /**
      * The status is read from the socket client, so it says nothing about the REST calls made
      * through retryIO.
      */
     override fun getConnectionStatus(): ConnectionStatus = client.getStatus()

     override suspend fun addWaypoint(body: JSONObject): AddWaypointResponse =
         client.execute("addWaypoint", body, AddWaypointResponse::class.java)

     /**
      * The reply is parsed as Any, so callers get no typed fields and must not rely on a
      * particular shape.
      */
     override suspend fun deleteListInbox(body: JSONObject): Any =
         client.execute("deleteListInbox", body, Any::class.java)

     override suspend fun stripeDisconnect(): StripeDisconnectResponse {
         return retryIO {
             val api = getAppApi(this)
             val url = "${getBaseUrl(this)}/api/v3/stripe-connect/disconnect"
             api.stripeDisconnect(url)
         }
     }

     /**
      * The getCached functions read straight from the token store and make no network request.
      */
     fun getCachedValue(): String = cacheStore.getValue()

     override suspend fun topUpGCash(queries: HashMap<String, Any>): TopUpGCashResponse {
         return retryIO {
             val api = getAppApi(this)
             val url = "${getBaseUrl(this)}/api/v3/topup_by_wallet"
             api.topUpByWallet(url, queries)
         }
     }

     override fun disconnect() {
         client.disconnect()
     }

     fun getCachedSetting(): String = cacheStore.getSetting()

     /**
      * Unlike the other socket calls, this one goes through client.request rather than
      * client.execute, so changing it to execute changes which client path carries the cancel.
      */
     override suspend fun driverCancel(body: JSONObject): Any =
         client.request("driver_cancel", body, Any::class.java)

     fun getCachedConfig(): String = cacheStore.getConfig()

     override suspend fun trackNotify(queries: HashMap<String, Any>): Any {
         return retryIO {
             val api = getAppApi(this)
             val url = "${getBaseUrl(this)}/api/notification_tracking"
             api.trackNotification(url, queries)
         }
     }


}
