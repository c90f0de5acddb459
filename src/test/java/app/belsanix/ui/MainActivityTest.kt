/*
 * Exercises MainActivity and its four bottom-navigation screens against the mock server, with each
 * test signing in first. One controller per test creates the activity and, in the settings test,
 * recreates it, so state only survives through stored preferences. Helpers read views and colors
 * from the current activity, find the fragment the navigation host is showing, and filter recorded
 * requests by path. Assertions follow each server round trip by waiting on visible results, stored
 * preferences or request lists.
 */
package app.belsanix.ui

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.belsanix.AppTest
import app.belsanix.R
import app.belsanix.data.DnsCacheEntry
import app.belsanix.data.dataStore
import app.belsanix.vpn.EscudoVpnService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

/** The four screens as MainActivity hosts them, for a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    /**
     * Built on first use and kept for the whole test, so recreate in the settings test acts on the
     * same controller that open set up.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }
    private lateinit var activity: MainActivity

    /** Opens the main screen on a tab; Home, the start screen, asks for the dashboard first. */
    private fun open(tab: Int) {
        // Signing in before setup means the screens' first requests already carry the session's
        // token, as the dashboard header check expects.
        signIn()
        activity = controller.setup().get()
        // Home is the start destination, so only other tabs need to be selected; Home's dashboard
        // request goes out either way.
        if (tab != R.id.nav_home) activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = tab
        // The condition is already met, so this call matters only for whatever waitUntil does
        // before its first check.
        waitUntil { true }
    }

    /** The requests to a path. */
    private fun sent(path: String) = seen.filter { it.requestUrl!!.encodedPath == path }

    private fun current(): Fragment {
        // The navigation host keeps the destination it is showing as its child manager's primary
        // navigation fragment, which is what current returns.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun color(id: Int) = activity.getColor(id)

    @Test
    fun bottomNavigationReachesEachScreen() {
        open(R.id.nav_home)
        assertTrue(current() is HomeFragment)
        val nav = view<BottomNavigationView>(R.id.bottom_nav)
        for ((tab, screen) in listOf(R.id.nav_check to CheckFragment::class, R.id.nav_alerts to AlertsFragment::class,
                R.id.nav_settings to SettingsFragment::class, R.id.nav_home to HomeFragment::class)) {
            // The loop ends on Home, so the round trip also covers coming back to the start
            // destination.
            nav.selectedItemId = tab
            waitUntil { screen.isInstance(current()) }
        }
    }

    @Test
    fun protectionSwitchStartsAndStopsTheVpnAndStoresTheState() {
        // A null prepare result means VPN consent is already granted, so turning the switch on
        // starts the service without a consent screen.
        ShadowVpnService.setPrepareResult(null)
        open(R.id.nav_home)
        val switch = view<SwitchMaterial>(R.id.switch_protection)
        switch.isChecked = true
        waitUntil { runBlocking { app.preferences.protectionEnabled.first() } }
        val started = shadowOf(app).nextStartedService
        assertEquals(EscudoVpnService::class.java.name, started.component!!.className)
        // Starting protection sends the plain service intent; only stopping carries ACTION_STOP.
        assertNull(started.action)
        assertEquals("Proteccion activa", text(R.id.text_protection_status))
        assertEquals(color(R.color.green_light), view<MaterialCardView>(R.id.card_protection).cardBackgroundColor.defaultColor)

        switch.isChecked = false
        waitUntil { !runBlocking { app.preferences.protectionEnabled.first() } }
        assertEquals(EscudoVpnService.ACTION_STOP, shadowOf(app).nextStartedService.action)
        assertEquals("Proteccion desactivada", text(R.id.text_protection_status))
    }

    @Test
    fun refusedVpnConsentTurnsTheSwitchOff() {
        // A non-null prepare result makes turning the switch on launch that intent for a result,
        // which the test then answers with RESULT_CANCELED.
        ShadowVpnService.setPrepareResult(android.content.Intent("consent"))
        open(R.id.nav_home)
        view<SwitchMaterial>(R.id.switch_protection).isChecked = true
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals("consent", request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        waitUntil { !view<SwitchMaterial>(R.id.switch_protection).isChecked }
        assertFalse(runBlocking { app.preferences.protectionEnabled.first() })
    }

    @Test
    fun homeShowsTodaysCountersTheDashboardAndTheFamily() {
        // Today's counters start from zero and end at three domains checked and one threat
        // blocked.
        runBlocking { app.preferences.resetDailyStats(); repeat(3) { app.preferences.incrementDomainsChecked() }; app.preferences.incrementThreatsBlocked() }
        routes["GET /dashboard/"] = json("""{"user":{"alerts_this_week":4,"alerts_total":9,"reports_submitted":1,"trust_score":0.87},
            "family":{"member_count":2,"alerts_this_week":6},"global":{"total_threats_detected":1999,"community_reports_confirmed":139}}""")
        open(R.id.nav_home)
        waitUntil { view<View>(R.id.card_family).visibility == View.VISIBLE }
        assertEquals("3", text(R.id.stat_domains_checked))
        assertEquals("1", text(R.id.stat_threats_blocked))
        assertEquals("4", text(R.id.stat_alerts_week))
        // Worked values: trust_score 0.87 shows as 87%, and 1999 global threats show as 1k, so
        // thousands are cut down rather than rounded up to 2k.
        assertEquals("87%", text(R.id.stat_trust_score))
        assertEquals("1k", text(R.id.stat_global_threats))
        assertEquals("139", text(R.id.stat_global_reports))
        assertEquals("2", text(R.id.stat_family_members))
        assertEquals("6", text(R.id.stat_family_alerts))
        // Exactly one dashboard request is made, and it carries the signed-in token.
        assertEquals("Bearer access-1", sent("/dashboard/").single().getHeader("Authorization"))
    }

    @Test
    fun homeStartsANewDayFromZero() {
        runBlocking { repeat(5) { app.preferences.incrementDomainsChecked() }; app.preferences.incrementThreatsBlocked()
            // The counters are dated to an earlier day, so opening Home must reset them to zero
            // and move the stored date to today.
            app.dataStore.edit { it[app.preferences.KEY_STATS_DATE] = "2026-01-05" } }
        open(R.id.nav_home)
        waitUntil { sent("/dashboard/").isNotEmpty() }
        assertEquals("0", text(R.id.stat_domains_checked))
        assertEquals("0", text(R.id.stat_threats_blocked))
        assertEquals(LocalDate.now().toString(), runBlocking { app.preferences.statsDate.first() })
    }

    @Test
    fun checkShowsTheVerdictCardByScore() {
        routes["POST /check/url"] = json("""{"domain":"paypa1-seguridad.com","risk_score":95.0,"risk_level":"critical",
            "threat_type":"phishing","is_whitelisted":false,"explanation":{"short":"Imita a PayPal","indicators":[],
            "education":"Nunca ingreses tu clave","safe_url":"https://www.paypal.com"},"sources":null}""")
        open(R.id.nav_check)
        view<EditText>(R.id.input_url).setText("paypa1-seguridad.com")
        view<View>(R.id.btn_check).performClick()
        waitUntil { view<View>(R.id.card_result).visibility == View.VISIBLE }
        assertTrue(sent("/check/url").single().body.readUtf8().contains("\"url\":\"https://paypa1-seguridad.com\",\"source\":\"android\""))
        // A score of 95 gives the Muy peligroso title and the red card, and the safe URL line is
        // prefixed with a check mark and Sitio oficial.
        assertEquals("Muy peligroso", text(R.id.text_result_title))
        assertEquals("95/100", text(R.id.text_result_score))
        assertEquals(color(R.color.red_light), view<MaterialCardView>(R.id.card_result).cardBackgroundColor.defaultColor)
        assertEquals("Imita a PayPal", text(R.id.text_result_explanation))
        assertEquals("Nunca ingreses tu clave", text(R.id.text_result_education))
        assertEquals("✅ Sitio oficial: https://www.paypal.com", text(R.id.text_result_safe_url))
        // The button is enabled again once the answer is shown.
        assertTrue(view<View>(R.id.btn_check).isEnabled)
    }

    @Test
    fun checkIgnoresBlankInputAndShowsTheErrorCard() {
        routes["POST /check/url"] = json("""{"detail":"boom"}""", 500)
        open(R.id.nav_check)
        view<EditText>(R.id.input_url).setText("   ")
        view<View>(R.id.btn_check).performClick()
        // Whitespace-only input counts as empty: nothing is sent and the result card stays gone.
        assertTrue(sent("/check/url").isEmpty())
        assertEquals(View.GONE, view<View>(R.id.card_result).visibility)

        view<EditText>(R.id.input_url).setText("http://ejemplo.com")
        view<View>(R.id.btn_check).performClick()
        waitUntil { view<View>(R.id.card_result).visibility == View.VISIBLE }
        assertEquals("Error", text(R.id.text_result_title))
        // A server error still shows the card, titled Error and naming the HTTP status.
        assertEquals("Error al verificar: 500", text(R.id.text_result_explanation))
    }

    @Test
    fun alertsListMarksReadAndReloads() {
        // The timestamp is written in UTC, in the server's format, two hours in the past, so the
        // row's relative time reads hace 2h.
        val twoHoursAgo = LocalDateTime.now(ZoneOffset.UTC).minusHours(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        routes["GET /alerts/"] = json("""[{"id":5,"domain":"paypa1-seguridad.com","risk_score":95.0,"explanation_short":"Imita a PayPal",
            "source":"vpn","is_read":false,"created_at":"$twoHoursAgo"},{"id":4,"domain":"raro.xyz","risk_score":45.0,
            "explanation_short":"Sospechoso","source":"android","is_read":true,"created_at":"$twoHoursAgo"}]""")
        routes["PUT /alerts/5/read"] = json("""{"message":"ok"}""")
        routes["PUT /alerts/read-all"] = json("""{"message":"ok"}""")
        open(R.id.nav_alerts)
        val list = view<RecyclerView>(R.id.recycler_alerts)
        waitUntil { list.adapter?.itemCount == 2 }
        // A RecyclerView creates its rows only when it is laid out, so it is measured and laid out
        // by hand before any row is looked up by position.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Score 95 gets the 🛑 icon and score 45 gets ⚠️.
        assertEquals("🛑", row.findViewById<TextView>(R.id.alert_icon).text)
        assertEquals("hace 2h", row.findViewById<TextView>(R.id.alert_time).text)
        assertEquals("vpn", row.findViewById<TextView>(R.id.alert_source).text)
        assertEquals("⚠️", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.alert_icon).text)
        // An unread alert's row background comes from blue_light; after the click marks alert 5 as
        // read, it comes from gray_50.
        assertEquals(ColorStateList.valueOf(color(R.color.blue_light)).defaultColor, shadowOf(row.background).createdFromResId.let { color(it) })

        row.performClick()
        waitUntil { "PUT /alerts/5/read" in requests() }
        assertEquals(R.color.gray_50, shadowOf(row.background).createdFromResId)

        // The route now answers with an empty list, so the reload after read-all shows the empty
        // state.
        routes["GET /alerts/"] = json("[]")
        view<View>(R.id.btn_read_all).performClick()
        waitUntil { view<View>(R.id.text_empty).visibility == View.VISIBLE }
        // Subtracting the string removes only the first GET /dashboard/, the one Home sent before
        // the tab switch; every other request must appear in this order.
        assertEquals(listOf("GET /alerts/", "PUT /alerts/5/read", "PUT /alerts/read-all", "GET /alerts/"),
            requests() - "GET /dashboard/")
        // The list is fetched with limit=100.
        assertEquals("100", sent("/alerts/")[0].requestUrl!!.queryParameter("limit"))
    }

    /** Removes the screen once the delayed answer has arrived but before it is handled: no crash. */
    private fun leaveBeforeTheAnswerIsHandled() {
        // This wait is longer than the 2 s body delay that the calling tests set, so the answer
        // has already arrived when the screen is removed.
        Thread.sleep(2500)
        var crash: Throwable? = null
        // Anything thrown on this thread while pending work runs is captured here, where it can be
        // asserted on, instead of escaping.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        try {
            // commitNow removes the fragment at once, before the delayed response is handled.
            current().let { it.parentFragmentManager.beginTransaction().remove(it).commitNow() }
            waitUntil { true }
        } finally { Thread.currentThread().uncaughtExceptionHandler = null }
        assertNull(crash)
    }

    @Test
    fun alertsAnsweredAfterTheScreenIsGoneAreDropped() {
        // The empty list arrives only after two seconds, well after the alerts screen has asked
        // for it.
        routes["GET /alerts/"] = json("[]").setBodyDelay(2, TimeUnit.SECONDS)
        open(R.id.nav_alerts)
        leaveBeforeTheAnswerIsHandled()
    }

    @Test
    fun aCheckAnsweredAfterTheScreenIsGoneIsDropped() {
        // The check fails slowly as well, so its error result lands after the fragment is gone.
        routes["POST /check/url"] = json("""{"detail":"boom"}""", 500).setBodyDelay(2, TimeUnit.SECONDS)
        open(R.id.nav_check)
        view<EditText>(R.id.input_url).setText("ejemplo.com")
        view<View>(R.id.btn_check).performClick()
        leaveBeforeTheAnswerIsHandled()
    }

    @Test
    fun settingsAreStoredAndShownAgain() {
        open(R.id.nav_settings)
        waitUntil { text(R.id.text_user_name) == "Marta" }
        assertEquals("madre@familia.test", text(R.id.text_user_email))
        assertEquals("Version 1.0.0", text(R.id.text_version))
        // Balanced is the level selected when nothing has been stored.
        assertTrue(view<RadioButton>(R.id.radio_balanced).isChecked)
        view<SwitchMaterial>(R.id.switch_notifications).isChecked = false
        view<SwitchMaterial>(R.id.switch_auto_start).isChecked = true
        view<RadioButton>(R.id.radio_strict).isChecked = true
        // The radio choice is stored as the string strict.
        waitUntil { runBlocking { app.preferences.protectionLevel.first() } == "strict" }

        // Recreating builds a new activity from the same controller, so the checks below pass only
        // if the screen reloads what was stored.
        activity = controller.recreate().get()
        waitUntil { view<RadioButton>(R.id.radio_strict).isChecked }
        assertFalse(view<SwitchMaterial>(R.id.switch_notifications).isChecked)
        assertTrue(view<SwitchMaterial>(R.id.switch_auto_start).isChecked)
        runBlocking {
            assertFalse(app.preferences.notificationsEnabled.first())
            assertTrue(app.preferences.autoStart.first())
        }
    }

    @Test
    fun settingsCountsAndClearsTheCache() {
        // One cached verdict is inserted directly through the DAO before the screen opens.
        runBlocking { app.database.dnsCacheDao().insert(DnsCacheEntry("ejemplo.com", 5.0, "safe", null, null, false, 1)) }
        open(R.id.nav_settings)
        waitUntil { text(R.id.text_cache_count) == "1 dominios en cache" }
        view<View>(R.id.btn_clear_cache).performClick()
        // Clearing empties the table itself, not just the label, as the DAO count below confirms.
        waitUntil { text(R.id.text_cache_count) == "0 dominios en cache" }
        assertEquals(0, runBlocking { app.database.dnsCacheDao().count() })
    }

    @Test
    fun logoutClearsTheSessionAndOpensLogin() {
        open(R.id.nav_settings)
        view<View>(R.id.btn_logout).performClick()
        waitUntil { activity.isFinishing }
        // Logging out finishes the main screen, opens LoginActivity and clears the stored session.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(runBlocking { app.preferences.isLoggedIn.first() })
    }
}
