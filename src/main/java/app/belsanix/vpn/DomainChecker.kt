/*
 * Decides whether a looked-up domain should be blocked by risk score. It normalizes the name, then
 * tries three sources in order: a fixed skip list, a cache entry younger than an hour, and finally
 * the remote quick check. A fresh API result is written to the cache and counted in the daily
 * statistics in preferences. A missing API result or any exception gives an unblocked "unknown"
 * result.
 */
package app.belsanix.vpn

import android.util.Log
import app.belsanix.EscudoApp
import app.belsanix.api.ApiClient
import app.belsanix.data.DnsCacheEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import java.time.LocalDate

/**
 * Checks a domain against the API with local caching.
 */
class DomainChecker {

    companion object {
        private const val TAG = "DomainChecker"
    }

    /**
     * These are read from the application singleton when the checker is constructed, so that
     * instance must exist first.
     */
    private val db = EscudoApp.instance.database
    private val cacheDao = db.dnsCacheDao()
    private val blockedDao = db.blockedLogDao()

    // Known safe domains — skip API check entirely
    private val skipDomains = setOf(
        "localhost",
        "connectivitycheck.gstatic.com",
        "clients3.google.com",
        "mtalk.google.com",
        "android.googleapis.com",
        "play.googleapis.com",
        "time.android.com",
        "dns.google"
    )

    // Internal suffixes to skip
    private val skipSuffixes = listOf(".local", ".internal", ".arpa", ".localhost")

    /**
     * fromCache is also true for skip-list hits, which never touch the cache.
     */
    data class CheckResult(
        val domain: String,
        val riskScore: Double,
        val riskLevel: String,
        val shouldBlock: Boolean,
        val explanationShort: String?,
        val fromCache: Boolean
    )

    /**
     * Check if a domain should be blocked.
     * No API response means an unknown, unblocked result.
     */
    suspend fun check(domain: String): CheckResult = withContext(Dispatchers.IO) {
        // Example: "Example.COM." becomes "example.com", so cache keys and skip checks ignore case
        // and a trailing root dot.
        val normalized = domain.lowercase().trimEnd('.')

        // 1. Skip known-safe domains
        if (shouldSkip(normalized)) {
            return@withContext CheckResult(normalized, 0.0, "safe", false, null, true)
        }

        // 2. Check local cache
        val cacheMaxAge = 3600_000L // 1 hour
        // The cutoff is now minus 3,600,000 ms; at a clock of 10,000,000 the DAO receives
        // 6,400,000.
        val cached = cacheDao.get(normalized, System.currentTimeMillis() - cacheMaxAge)

        if (cached != null) {
            // The block flag is recomputed from the stored score, so cache hits follow the current
            // threshold.
            return@withContext CheckResult(
                cached.domain, cached.riskScore, cached.riskLevel,
                shouldBlockScore(cached.riskScore), cached.explanationShort, true
            )
        }

        // 3. API check
        try {
            // A null result returns at once: nothing is cached and no statistics change.
            val result = ApiClient.quickCheck(normalized)
                ?: return@withContext CheckResult(
                    normalized,
                    riskScore = 0.0,
                    riskLevel = "unknown",
                    shouldBlock = false,
                    explanationShort = null,
                    fromCache = false
                )

            val entry = DnsCacheEntry(
                normalized,
                result.riskScore,
                result.riskLevel,
                result.threatType,
                result.explanation?.short,
                result.isWhitelisted
            )
            // The entry is stored before the statistics are updated.
            cacheDao.insert(entry)

            val block = shouldBlockScore(result.riskScore)
            val prefs = EscudoApp.instance.preferences
            // The reset runs before the increments whenever the stored date differs from today's
            // ISO date, so counts land on the current day. Cache hits are never counted.
            if (prefs.statsDate.first() != LocalDate.now().toString()) prefs.resetDailyStats()
            if (block) prefs.incrementThreatsBlocked()
            prefs.incrementDomainsChecked()

            CheckResult(normalized, result.riskScore, result.riskLevel, block, result.explanation?.short, false)
        } catch (e: Exception) {
            // Any failure, including from the DAO or preferences, returns an unblocked result and
            // is only logged.
            Log.w(TAG, "API check failed for $normalized: ${e.message}")
            CheckResult(normalized, 0.0, "unknown", false, null, false)
        }
    }

    private fun shouldSkip(domain: String): Boolean {
        if (domain in skipDomains) return true
        if (skipSuffixes.any { domain.endsWith(it) }) return true
        if (domain.matches(Regex("""^\d+\.\d+\.\d+\.\d+$"""))) return true
        // Single-label names such as "router" are skipped.
        if (!domain.contains('.')) return true
        return false
    }

    /**
     * The threshold is inclusive: 70.0 blocks and 69.9 does not.
     */
    private fun shouldBlockScore(score: Double): Boolean = score >= 70.0
}
