package unnamed

import java.security.MessageDigest

/** The app's OAuth client: an id per fleet, and a secret derived from the id. */
object ClientCredentials {
    /**
     * Example: fleet "abc" gives "driver-app.abc"; a null or empty fleet gives "driver-app" alone.
     */
    fun clientId(fleetId: String?): String =
        "driver-app" + fleetId?.takeIf { it.isNotEmpty() }?.let { ".$it" }.orEmpty()

    /** The SHA-256 of the client id, in lower-case hex. */
    fun clientSecret(clientId: String): String =
        MessageDigest.getInstance("SHA-256").digest(clientId.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
