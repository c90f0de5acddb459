package app.belsanix.api

import com.google.gson.annotations.SerializedName

/**
 * createdAt is UTC in the form "yyyy-MM-dd HH:mm:ss", which AlertsAdapter parses.
 */
data class AlertResponse(
    val id: Int,
    val domain: String,
    @SerializedName("risk_score") val riskScore: Double,
    @SerializedName("explanation_short") val explanationShort: String?,
    val source: String,
    @SerializedName("is_read") val isRead: Boolean,
    @SerializedName("created_at") val createdAt: String
)
