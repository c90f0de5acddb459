package app.belsanix.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A domain the VPN answered with the blocked address, its score and when.
 */
@Entity(tableName = "blocked_log")
data class BlockedLog(
    val domain: String,
    val riskScore: Double,
    val blockedAt: Long = System.currentTimeMillis(),
    @PrimaryKey(autoGenerate = true) val id: Long = 0
)
