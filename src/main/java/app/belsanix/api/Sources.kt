/*
 * Per-source findings: two flags, a report count and a prediction value, each nullable and mapped
 * from snake_case keys.
 */
package app.belsanix.api

import com.google.gson.annotations.SerializedName

data class Sources(
    @SerializedName("known_db") val knownDb: Boolean?,
    @SerializedName("google_safe_browsing") val googleSafeBrowsing: Boolean?,
    @SerializedName("community_reports") val communityReports: Int?,
    @SerializedName("ml_prediction") val mlPrediction: Double?
)
