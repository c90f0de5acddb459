/*
 * Checks DomainChecker against the mock server: names it never looks up, verdicts it caches under
 * a normalized name, and failed calls it lets through. The server's request count shows which
 * checks reached the API.
 */
package app.belsanix.vpn

import androidx.datastore.preferences.core.edit
import app.belsanix.AppTest
import app.belsanix.data.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DomainCheckerTest : AppTest() {

    @Test
    fun skippedDomainsNeverReachTheApi() = runBlocking {
        val checker = DomainChecker()
        // Mixed case with a trailing dot, a .local name, a reverse-lookup name, an IP literal and
        // a single label all come back safe without a request.
        for (domain in listOf("Play.GoogleApis.com.", "impresora.local", "1.0.0.10.in-addr.arpa", "192.168.0.1", "intranet")) {
            val result = checker.check(domain)
            assertFalse(result.shouldBlock)
            assertEquals("safe", result.riskLevel)
        }
        assertEquals(0, server.requestCount)
    }

    @Test
    fun aVerdictIsCachedAndCountedOnce() = runBlocking {
        routes["POST /check/url"] = json("""{"domain":"x","risk_score":70.0,"risk_level":"dangerous","threat_type":"scam",
            "is_whitelisted":false,"explanation":{"short":"Estafa"},"sources":null}""")
        app.preferences.incrementDomainsChecked()
        // The one earlier count is dated to a past day, so the first check starts a new day at
        // zero and counts once, and the cached second check adds nothing, which ends at 1.
        app.dataStore.edit { it[app.preferences.KEY_STATS_DATE] = "2026-01-05" }
        val checker = DomainChecker()
        val first = checker.check("Premio-Seguro.com.")
        // Case and the trailing dot are normalized, so this check hits the entry the first one
        // stored.
        val second = checker.check("premio-seguro.com")
        assertEquals(listOf(false, true), listOf(first.fromCache, second.fromCache))
        assertTrue(first.shouldBlock && second.shouldBlock)
        assertEquals("Estafa", second.explanationShort)
        assertEquals(1, server.requestCount)
        assertEquals(1, app.preferences.domainsCheckedToday.first())
        assertEquals(1, app.preferences.threatsBlockedToday.first())
    }

    @Test
    fun aFailedCallLetsTheDomainThroughUncached() = runBlocking {
        routes["POST /check/url"] = json("""{"detail":"boom"}""", 500)
        val result = DomainChecker().check("ejemplo.com")
        assertEquals("unknown", result.riskLevel)
        assertFalse(result.shouldBlock)
        // A 500 gives the unknown level, no block, and nothing written to the cache.
        assertEquals(0, app.database.dnsCacheDao().count())
    }
}
