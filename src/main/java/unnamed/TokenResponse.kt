/*
 * Reads the JSON member access_token into accessToken through its SerializedName annotation.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class TokenResponse(@SerializedName("access_token") val accessToken: String? = null)
