/*
 * Drives ApiClient against AppTest's mock server. routes maps "METHOD path" to canned replies,
 * seen records every request in order, and requests() lists them as "METHOD path". The tests pin
 * down when the Authorization header is attached and that a 401 leads to exactly one refresh
 * through /auth/refresh and one retry. They also check that a refused refresh or a missing refresh
 * token ends with the original 401, and that quickCheck reports as the VPN and turns server errors
 * into null.
 */
package app.belsanix.api

import app.belsanix.AppTest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest : AppTest() {

    private val me = """{"id":1,"email":"madre@familia.test","display_name":"Marta","country":"AR","role":"parent","trust_score":0.8}"""

    @Test
    fun sendsTheStoredTokenOnlyWhenThereIsOne() = runBlocking {
        routes["GET /dashboard/public"] = json("""{"total_threats_detected":3,"community_reports_confirmed":139}""")
        ApiClient.api.getPublicStats()
        signIn()
        ApiClient.api.getPublicStats()
        assertNull(seen[0].getHeader("Authorization"))
        assertEquals("Bearer access-1", seen[1].getHeader("Authorization"))
    }

    @Test
    fun anExpiredTokenIsRenewedOnceAndTheCallRetried() = runBlocking {
        signIn()
        // This dispatcher replaces the route table so that the answer depends on the token sent:
        // only Bearer access-2, which the refresh hands out, gets the profile, and every other
        // request gets a 401.
        server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = seen.add(request).let {
                when {
                    request.path == "/auth/refresh" -> json("""{"access_token":"access-2","refresh_token":"refresh-2"}""")
                    request.getHeader("Authorization") == "Bearer access-2" -> json(me)
                    else -> json("""{"detail":"Token expirado"}""", 401)
                }
            }
        }
        val resp = ApiClient.api.getMe()
        assertEquals("Marta", resp.body()!!.displayName)
        // Exactly three requests are made: the refused call, the refresh that posts refresh-1, and
        // the retry carrying access-2; both new tokens are stored afterwards.
        assertEquals(listOf("GET /auth/me", "POST /auth/refresh", "GET /auth/me"), requests())
        assertEquals("""{"refresh_token":"refresh-1"}""", seen[1].body.readUtf8())
        assertEquals("access-2", app.preferences.authToken.first())
        assertEquals("refresh-2", app.preferences.refreshToken.first())
        assertEquals("Marta", app.preferences.userName.first())
    }

    @Test
    fun aRefusedRefreshEndsWithThe401() = runBlocking {
        signIn()
        routes["GET /auth/me"] = json("""{"detail":"Token expirado"}""", 401)
        routes["POST /auth/refresh"] = json("""{"detail":"Refresh inválido"}""", 401)
        assertEquals(401, ApiClient.api.getMe().code())
        // When the refresh is refused, the original call is not retried and the old access token
        // stays stored.
        assertEquals(listOf("GET /auth/me", "POST /auth/refresh"), requests())
        assertEquals("access-1", app.preferences.authToken.first())
    }

    @Test
    fun withoutARefreshTokenA401IsNotRetried() = runBlocking {
        // With no session there is no refresh token, so the 401 comes back after a single request.
        routes["GET /alerts/count"] = json("""{"detail":"No autenticado"}""", 401)
        assertEquals(401, ApiClient.api.getAlertCount().code())
        assertEquals(listOf("GET /alerts/count"), requests())
    }

    @Test
    fun quickCheckAsksAsTheVpnAndGivesNullOnFailure() = runBlocking {
        routes["POST /check/url"] = json("""{"domain":"ejemplo.com","risk_score":12.5,"risk_level":"safe","threat_type":null,
            "is_whitelisted":true,"explanation":null,"sources":{"known_db":false}}""")
        // quickCheck sends the domain as given, with no scheme added, and tags it with source vpn.
        val result = ApiClient.quickCheck("ejemplo.com")!!
        assertEquals(12.5, result.riskScore, 0.0)
        assertEquals(true, result.isWhitelisted)
        assertEquals(false, result.sources!!.knownDb)
        assertEquals("""{"url":"ejemplo.com","source":"vpn"}""", seen[0].body.readUtf8())

        routes["POST /check/url"] = json("""{"detail":"boom"}""", 500)
        assertNull(ApiClient.quickCheck("ejemplo.com"))
    }

    @Test
    fun theOtherCallsAnswerFromTheServer() = runBlocking {
        signIn()
        routes["GET /auth/me"] = json(me)
        routes["GET /dashboard/public"] = json("""{"total_threats_detected":3,"community_reports_confirmed":139}""")
        routes["GET /alerts/count"] = json("""{"unread":2}""")
        assertEquals(0.8, ApiClient.api.getMe().body()!!.trustScore, 0.0)
        assertEquals(139, ApiClient.api.getPublicStats().body()!!.communityReportsConfirmed)
        assertEquals(2, ApiClient.api.getAlertCount().body()!!.unread)
    }
}
