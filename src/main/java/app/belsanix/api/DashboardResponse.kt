/*
 * Dashboard payload combining user, optional family and global statistics.
 */
package app.belsanix.api

data class DashboardResponse(
    val user: UserStats,
    val family: FamilyStats?,
    val global: GlobalStats
)
