/*
 * Gson-mapped weekly and total alert counts, report count and trust score, each read from its
 * snake_case JSON key.
 */
package app.belsanix.api

import com.google.gson.annotations.SerializedName

data class UserStats(
    @SerializedName("alerts_this_week") val alertsThisWeek: Int,
    @SerializedName("alerts_total") val alertsTotal: Int,
    @SerializedName("reports_submitted") val reportsSubmitted: Int,
    @SerializedName("trust_score") val trustScore: Double,
)
