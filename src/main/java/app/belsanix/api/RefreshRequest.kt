/*
 * Body for the refresh call, serialized under the key refresh_token.
 */
package app.belsanix.api

import com.google.gson.annotations.SerializedName

data class RefreshRequest(
    @SerializedName("refresh_token") val refreshToken: String
)
