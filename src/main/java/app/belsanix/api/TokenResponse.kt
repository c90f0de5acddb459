/*
 * Token pair returned by register, login and refresh; tokenType defaults to bearer when built in
 * Kotlin.
 */
package app.belsanix.api

import com.google.gson.annotations.SerializedName

data class TokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("token_type") val tokenType: String = "bearer"
)
