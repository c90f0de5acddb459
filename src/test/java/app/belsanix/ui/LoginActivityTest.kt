/*
 * Covers LoginActivity end to end with the mock server. Launching without a session keeps the
 * login screen open, and launching with one sends the user straight on to MainActivity. Each form
 * test fills the fields through the type extension, clicks a button and waits for the asynchronous
 * call to finish. It then checks the stored session, the requests sent or the error text.
 * Validation failures are checked without waiting, because they are handled inside the click and
 * never reach the server.
 */
package app.belsanix.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.belsanix.AppTest
import app.belsanix.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : AppTest() {

    private val tokens = """{"access_token":"access-9","refresh_token":"refresh-9","token_type":"bearer"}"""
    private val me = """{"id":7,"email":"ana@familia.test","display_name":"Ana","country":"AR","role":"parent","trust_score":0.5}"""

    /**
     * Builds a fresh activity through create, start and resume on every call, so a second launch
     * in the same test sees the session stored before it.
     */
    private fun launch() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun LoginActivity.error() = findViewById<TextView>(R.id.text_error)

    /**
     * Going to the main screen means both finishing this activity and starting MainActivity, so
     * both are checked.
     */
    private fun assertOpenedMain(activity: LoginActivity) {
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun launcherShowsLoginWithoutSessionAndMainWithOne() {
        val login = launch()
        assertFalse(login.isFinishing)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.btn_login).visibility)

        signIn()
        assertOpenedMain(launch())
    }

    @Test
    fun loginStoresTheSessionAndOpensMain() {
        routes["POST /auth/login"] = json(tokens)
        routes["GET /auth/me"] = json(me)
        val activity = launch()
        activity.type(R.id.input_email, "ana@familia.test")
        activity.type(R.id.input_password, "clave123")
        activity.findViewById<View>(R.id.btn_login).performClick()

        waitUntil { activity.isFinishing }
        assertOpenedMain(activity)
        val prefs = app.preferences
        runBlocking {
            assertEquals("access-9", prefs.authToken.first())
            assertEquals("refresh-9", prefs.refreshToken.first())
            assertEquals("Ana", prefs.userName.first())
            assertEquals("ana@familia.test", prefs.userEmail.first())
            assertEquals(7, prefs.userId.first())
        }
        // The first request is the login carrying the typed password; the second is the profile
        // fetch, already sent with the token the login returned.
        assertTrue(seen[0].body.readUtf8().contains("\"password\":\"clave123\""))
        assertEquals("Bearer access-9", seen[1].getHeader("Authorization"))
    }

    @Test
    fun refusedLoginShowsTheServersDetailAndStays() {
        routes["POST /auth/login"] = json("""{"detail":"Email o contraseña incorrectos"}""", 401)
        val activity = launch()
        activity.type(R.id.input_email, "ana@familia.test")
        activity.type(R.id.input_password, "mala")
        activity.findViewById<View>(R.id.btn_login).performClick()

        // The server's detail text is shown word for word, the button is enabled again for another
        // try, and no session is stored.
        waitUntil { activity.error().visibility == View.VISIBLE }
        assertEquals("Email o contraseña incorrectos", activity.error().text.toString())
        assertFalse(activity.isFinishing)
        assertTrue(activity.findViewById<View>(R.id.btn_login).isEnabled)
        assertFalse(runBlocking { app.preferences.isLoggedIn.first() })
    }

    @Test
    fun anEmptyFieldShowsAMessageAndSendsNothing() {
        val activity = launch()
        activity.type(R.id.input_password, "clave123")
        activity.findViewById<View>(R.id.btn_login).performClick()

        assertEquals(View.VISIBLE, activity.error().visibility)
        assertTrue(activity.error().text.isNotEmpty())
        // An empty email is rejected before any request goes out, so the server counts zero
        // requests.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun registrationAsksForTheNameAndLogsIn() {
        routes["POST /auth/register"] = json(tokens)
        routes["GET /auth/me"] = json(me)
        val activity = launch()
        // The register link reveals the extra name field, and registering without a name is
        // refused locally, as the zero request count right after shows.
        activity.findViewById<View>(R.id.link_register).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.register_fields).visibility)
        activity.type(R.id.input_email, "ana@familia.test")
        activity.type(R.id.input_password, "clave123")
        activity.findViewById<View>(R.id.btn_register).performClick()
        assertEquals(0, server.requestCount)

        activity.type(R.id.input_name, "Ana")
        activity.findViewById<View>(R.id.btn_register).performClick()
        waitUntil { activity.isFinishing }
        assertOpenedMain(activity)
        // The register request carries the typed name as display_name.
        assertTrue(seen[0].body.readUtf8().contains("\"display_name\":\"Ana\""))
        assertEquals("Ana", runBlocking { app.preferences.userName.first() })
    }
}
