/*
 * Keeps every value in one private SharedPreferences file named driver_store. Objects are written
 * as JSON strings through write or a dedicated setter. They are read back through read, which
 * parses with the Type the caller passes. Plain settings such as the login mode and client
 * credentials are read as raw strings or ints. All writes use apply, so later reads in the same
 * process see the new value at once, while the disk write finishes in the background.
 */
package unnamed

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Locale

/**
 * TokenStorage over the app's SharedPreferences, with objects kept as Gson JSON. A host is
 * the setting "host.<name>"; only the config host has a default.
 */
class PreferencesTokenStorage(context: Context, private val gson: Gson) : TokenStorage {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Parses the whole stored token JSON and takes its access token; returns null when no token
     * has been saved.
     */
    override fun getAccessToken(): String? = read<TokenResponse>(TOKEN, TokenResponse::class.java)?.accessToken

    /**
     * Stores the JSON string exactly as given, without parsing it at this point.
     */
    override fun saveToken(json: String) = prefs.edit().putString(TOKEN, json).apply()

    /**
     * A null list is stored as Gson's JSON text for null rather than removing the key.
     */
    override fun cacheGlobalZones(zones: List<Any>?) =
        prefs.edit().putString(GLOBAL_ZONES, gson.toJson(zones)).apply()

    override fun cacheFleetInfo(fleetId: String?, baseUrl: String, response: BookingResponse) {
        val json = gson.toJson(response)
        // Writes the same JSON under two keys. One key is specific to the fleet and base URL; the
        // other is the single key that fleetInfo reads, so the most recently cached fleet is the
        // one fleetInfo returns.
        prefs.edit().putString(fleetInfoKey(fleetId, baseUrl), json).putString(FLEET_INFO, json).apply()
    }

    override fun fleetInfo(): BookingResponse? = read<BookingResponse>(FLEET_INFO, BookingResponse::class.java)

    /**
     * A missing key gives null. Otherwise Gson parses with the given Type, so generic types such
     * as lists must be passed as a TypeToken type.
     */
    override fun <T> read(key: String, type: Type): T? = prefs.getString(key, null)?.let { gson.fromJson<T>(it, type) }

    /**
     * A null value puts a null string, which SharedPreferences treats as removing the key, so a
     * later read returns null.
     */
    override fun write(key: String, value: Any?) = prefs.edit().putString(key, value?.let { gson.toJson(it) }).apply()

    override fun session(): Session? = read<Session>(SESSION, Session::class.java)

    /**
     * Returns 0 when no login mode has ever been stored.
     */
    override fun loginMode(): Int = prefs.getInt(LOGIN_MODE, 0)

    /**
     * Returns two entries in a fixed order, client id then secret; either may be null.
     */
    override fun clientCredentials(): Array<String?> =
        arrayOf(prefs.getString(CLIENT_ID, null), prefs.getString(CLIENT_SECRET, null))

    override fun connectionInfo(): ConnInfo? = read<ConnInfo>(CONNECTION_INFO, ConnInfo::class.java)

    /**
     * The empty default makes a missing key read as an empty string, which keeps the non-null
     * assertion from failing.
     */
    override fun getValue(): String = prefs.getString(VALUE, "")!!

    override fun getSetting(): String = prefs.getString(SETTING, "")!!

    override fun getConfig(): String = prefs.getString(CONFIG, "")!!

    override fun saveMaskFaceSetting(setting: ApiModels.MaskFaceSetting) =
        prefs.edit().putString(MASK_FACE_SETTING, gson.toJson(setting)).apply()

    /** Kept as a language tag, such as "vi-VN". */
    override fun savedLocale(): Array<String?> {
        // Parses the stored tag; absent language or country parts come back as empty strings.
        val locale = prefs.getString(LOCALE, null)?.let { Locale.forLanguageTag(it) }
        // ifEmpty turns empty parts into null, so "vi-VN" gives [vi, VN] and "vi" alone gives [vi,
        // null].
        return arrayOf(locale?.language?.ifEmpty { null }, locale?.country?.ifEmpty { null })
    }

    /**
     * The key is transactions.<kind>; an absent list reads as an empty list.
     */
    override fun transactions(kind: String): List<Transaction> =
        read("transactions.$kind", object : TypeToken<List<Transaction>>() {}.type) ?: emptyList()

    /**
     * For example, host("base") with nothing stored under host.base returns an empty string, while
     * host(TokenStorage.CONFIG) returns DEFAULT_CONFIG_HOST.
     */
    override fun host(name: String): String =
        prefs.getString("host.$name", null) ?: if (name == TokenStorage.CONFIG) DEFAULT_CONFIG_HOST else ""


    companion object {
        const val PREFS = "driver_store"
        const val TOKEN = "token"
        const val GLOBAL_ZONES = "global_zones"
        const val SESSION = "session"
        const val LOGIN_MODE = "login_mode"
        const val CLIENT_ID = "client_id"
        const val CLIENT_SECRET = "client_secret"
        const val CONNECTION_INFO = "connection_info"
        const val VALUE = "cached_value"
        const val SETTING = "cached_setting"
        const val CONFIG = "cached_config"
        const val MASK_FACE_SETTING = "mask_face_setting"
        const val LOCALE = "locale"
        const val FLEET_INFO = "fleet_info"
        const val DEFAULT_CONFIG_HOST = "https://static-config.example"

        /**
         * For example, fleet f1 at base URL b gives "fleet_info.f1@b"; a null fleet id is rendered
         * by the string template as "fleet_info.null@b".
         */
        fun fleetInfoKey(fleetId: String?, baseUrl: String) = "fleet_info.$fleetId@$baseUrl"
    }
}
