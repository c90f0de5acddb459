/*
 * Global counters read from snake_case JSON keys; getPublicStats returns this type on its own.
 */
package app.belsanix.api

import com.google.gson.annotations.SerializedName

data class GlobalStats(
    @SerializedName("total_threats_detected") val totalThreatsDetected: Int,
    @SerializedName("community_reports_confirmed") val communityReportsConfirmed: Int
)
