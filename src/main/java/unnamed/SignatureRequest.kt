package unnamed

import org.json.JSONObject

/**
 * The signature string is put as given; nothing here checks that it is base64.
 */
object SignatureRequest {
    /** The request body of a booking's signature, a base64 image. */
    fun build(base64: String, bookId: String): JSONObject = JSONObject().put("bookId", bookId).put("signature", base64)
}
