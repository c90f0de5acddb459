/*
 * The server's verdict on one domain; SerializedName maps its snake_case JSON keys onto these
 * fields.
 */
package app.belsanix.api

import com.google.gson.annotations.SerializedName

data class CheckResponse(
    val domain: String,
    @SerializedName("risk_score") val riskScore: Double,
    @SerializedName("risk_level") val riskLevel: String,
    @SerializedName("threat_type") val threatType: String?,
    @SerializedName("is_whitelisted") val isWhitelisted: Boolean,
    val explanation: Explanation?,
    val sources: Sources?
)
