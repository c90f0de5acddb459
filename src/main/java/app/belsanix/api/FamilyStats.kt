/*
 * Family counts, read by Gson from member_count and alerts_this_week.
 */
package app.belsanix.api

import com.google.gson.annotations.SerializedName

data class FamilyStats(
    @SerializedName("member_count") val memberCount: Int,
    @SerializedName("alerts_this_week") val alertsThisWeek: Int
)
