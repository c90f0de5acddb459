/*
 * Gson-mapped user record; SerializedName maps the snake_case keys display_name and trust_score to
 * properties.
 */
package app.belsanix.api

import com.google.gson.annotations.SerializedName

data class UserResponse(
    val id: Int,
    val email: String,
    @SerializedName("display_name") val displayName: String,
    val country: String,
    val role: String,
    @SerializedName("trust_score") val trustScore: Double,
)
