package unnamed

import java.lang.reflect.Type

/**
 * The app's local store: the access token, the signed-in session and its credentials, cached
 * fleet data and settings, and the hosts the remote calls go to.
 */
interface TokenStorage {
    /** The access token of the saved token reply, or null before one is saved. */
    fun getAccessToken(): String?

    /** Keeps the JSON of a token reply. */
    fun saveToken(json: String)

    /**
     * The zones are untyped items, and the signature allows null.
     */
    fun cacheGlobalZones(zones: List<Any>?)

    /** Keeps a fleet's info under its fleet id and the base URL it came from, and as the current one. */
    fun cacheFleetInfo(fleetId: String?, baseUrl: String, response: BookingResponse)

    /** The info of the fleet cached last. */
    fun fleetInfo(): BookingResponse?

    /** The value kept under the key, as the given type; null when there is none. */
    fun <T> read(key: String, type: Type): T?

    /** Keeps the value under the key; null removes it. */
    fun write(key: String, value: Any?)

    /**
     * The Session saved at sign-in, which includes the password.
     */
    fun session(): Session?

    /** 1 signs in with user name and password; any other mode with the device token. */
    fun loginMode(): Int

    /** The stored client id and client secret, in that order; either may be null. */
    fun clientCredentials(): Array<String?>

    fun connectionInfo(): ConnInfo?

    fun getValue(): String

    fun getSetting(): String

    fun getConfig(): String

    fun saveMaskFaceSetting(setting: ApiModels.MaskFaceSetting)

    /** The app language and region the driver saved, in that order; either may be null. */
    fun savedLocale(): Array<String?>

    /** The kept transactions of a kind: OUTGOING, INCOMING or RECENT. */
    fun transactions(kind: String): List<Transaction>

    /** The URL of the named host (BASE, REPORT, ...), without a trailing slash. */
    fun host(name: String): String

    companion object {
        /**
         * BASE through MAP are names for host(). OUTGOING, INCOMING and RECENT are kinds for
         * transactions() instead.
         */
        const val BASE = "base"
        const val REPORT = "report"
        const val MENU = "menu"
        const val TOKEN = "token"
        const val SERVER = "server"
        const val CONFIG = "config"
        const val MAP = "map"
        const val OUTGOING = "outgoing"
        const val INCOMING = "incoming"
        const val RECENT = "recent"
    }
}
