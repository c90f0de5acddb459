package app.belsanix.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One domain's verdict as the API gave it, kept for DomainChecker's cache; cachedAt says when.
 */
@Entity(tableName = "dns_cache")
data class DnsCacheEntry(
    @PrimaryKey val domain: String,
    val riskScore: Double,
    val riskLevel: String,
    val threatType: String?,
    val explanationShort: String?,
    val isWhitelisted: Boolean,
    val cachedAt: Long = System.currentTimeMillis()
)
