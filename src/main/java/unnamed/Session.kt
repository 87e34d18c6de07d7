package unnamed

/** The signed-in driver, as saved at sign-in. */
class Session(
    val userName: String? = null,
    val password: String? = null,
    val phoneFormat: PhoneFormat? = null,
    val imei: String? = null,
    val fleetId: String? = null,
    val userId: String? = null
)
