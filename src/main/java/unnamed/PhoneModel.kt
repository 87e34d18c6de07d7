package unnamed

import java.io.Serializable

/** A phone number: the region ISO code, the local number, the full number and the dialing code. */
class PhoneModel(var country: String?, var number: String?, var full: String?, var code: String?) : Serializable
