/*
 * Keeps the app's login session, protection settings and per-day counters in a single Preferences
 * DataStore. Each read property maps the store's data flow to one key and fills in a default where
 * one is given. Each write is one edit transaction. saveAuth and clearAuth write or remove the
 * five session keys together. The two counters grow through read-and-increment edits until
 * resetDailyStats zeroes them and stamps the date.
 */
package app.belsanix.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The app's one Preferences DataStore, in the file escudo_prefs. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "escudo_prefs")

class AppPreferences(private val context: Context) {

    // Claves
    internal val KEY_AUTH_TOKEN            = stringPreferencesKey("auth_token")
    // These strings are the names the values are stored under, so renaming one leaves any value
    // already saved under the old name unread.
    internal val KEY_REFRESH_TOKEN         = stringPreferencesKey("refresh_token")
    internal val KEY_USER_NAME             = stringPreferencesKey("user_name")
    internal val KEY_USER_EMAIL            = stringPreferencesKey("user_email")
    internal val KEY_USER_ID               = intPreferencesKey("user_id")
    internal val KEY_PROTECTION_ENABLED    = booleanPreferencesKey("protection_enabled")
    internal val KEY_PROTECTION_LEVEL      = stringPreferencesKey("protection_level")
    internal val KEY_NOTIFICATIONS_ENABLED = booleanPreferencesKey("notifications_enabled")
    internal val KEY_AUTO_START            = booleanPreferencesKey("auto_start")
    internal val KEY_DOMAINS_CHECKED       = intPreferencesKey("domains_checked_today")
    internal val KEY_THREATS_BLOCKED       = intPreferencesKey("threats_blocked_today")
    internal val KEY_STATS_DATE            = stringPreferencesKey("stats_date")

    // ── Flows ──────────────────────────────────────────────────────────────
    val authToken: Flow<String?>           = context.dataStore.data.map { it[KEY_AUTH_TOKEN] }
    // Every flow here maps the whole store snapshot. It therefore emits again whenever any key
    // changes, even if its own value is the same as before.
    val refreshToken: Flow<String?>        = context.dataStore.data.map { it[KEY_REFRESH_TOKEN] }
    val userName: Flow<String?>            = context.dataStore.data.map { it[KEY_USER_NAME] }
    val userEmail: Flow<String?>           = context.dataStore.data.map { it[KEY_USER_EMAIL] }
    val userId: Flow<Int?>                 = context.dataStore.data.map { it[KEY_USER_ID] }
    // A stored empty token counts as logged out, the same as a missing one.
    val isLoggedIn: Flow<Boolean>          = context.dataStore.data.map { !it[KEY_AUTH_TOKEN].isNullOrEmpty() }
    val protectionEnabled: Flow<Boolean>   = context.dataStore.data.map { it[KEY_PROTECTION_ENABLED] ?: false }
    // Though typed String?, this flow never yields null, because a missing level becomes "adults".
    val protectionLevel: Flow<String?>     = context.dataStore.data.map { it[KEY_PROTECTION_LEVEL] ?: "adults" }
    val notificationsEnabled: Flow<Boolean> = context.dataStore.data.map { it[KEY_NOTIFICATIONS_ENABLED] ?: true }
    val autoStart: Flow<Boolean>           = context.dataStore.data.map { it[KEY_AUTO_START] ?: false }
    val domainsCheckedToday: Flow<Int>     = context.dataStore.data.map { it[KEY_DOMAINS_CHECKED] ?: 0 }
    val threatsBlockedToday: Flow<Int>     = context.dataStore.data.map { it[KEY_THREATS_BLOCKED] ?: 0 }
    val statsDate: Flow<String?>           = context.dataStore.data.map { it[KEY_STATS_DATE] }

    // ── Write ──────────────────────────────────────────────────────────────
    suspend fun saveAuth(token: String, refresh: String, name: String, email: String, id: Int) {
        // All five session keys are written in one edit, so observers see either the old session
        // or the new one, never a mix.
        context.dataStore.edit {
            it[KEY_AUTH_TOKEN]    = token
            it[KEY_REFRESH_TOKEN] = refresh
            it[KEY_USER_NAME]     = name
            it[KEY_USER_EMAIL]    = email
            it[KEY_USER_ID]       = id
        }
    }

    // Only the session keys are removed. Protection, notification, auto-start settings and the
    // daily counters survive a logout.
    suspend fun clearAuth() {
        context.dataStore.edit {
            it.remove(KEY_AUTH_TOKEN)
            it.remove(KEY_REFRESH_TOKEN)
            it.remove(KEY_USER_NAME)
            it.remove(KEY_USER_EMAIL)
            it.remove(KEY_USER_ID)
        }
    }

    suspend fun setProtectionEnabled(enabled: Boolean) {
        context.dataStore.edit { it[KEY_PROTECTION_ENABLED] = enabled }
    }

    suspend fun setProtectionLevel(level: String) {
        context.dataStore.edit { it[KEY_PROTECTION_LEVEL] = level }
    }

    suspend fun setNotificationsEnabled(enabled: Boolean) {
        context.dataStore.edit { it[KEY_NOTIFICATIONS_ENABLED] = enabled }
    }

    suspend fun setAutoStart(enabled: Boolean) {
        context.dataStore.edit { it[KEY_AUTO_START] = enabled }
    }

    suspend fun incrementDomainsChecked() {
        // The read and the write happen inside the same edit, and DataStore runs edits one at a
        // time. Two concurrent calls starting from 4 therefore end at 6, not 5. A missing counter
        // starts from 0.
        context.dataStore.edit { prefs ->
            val current = prefs[KEY_DOMAINS_CHECKED] ?: 0
            prefs[KEY_DOMAINS_CHECKED] = current + 1
        }
    }

    suspend fun incrementThreatsBlocked() {
        // Same serialized read-and-increment as incrementDomainsChecked, applied to the
        // blocked-threat counter.
        context.dataStore.edit { prefs ->
            val current = prefs[KEY_THREATS_BLOCKED] ?: 0
            prefs[KEY_THREATS_BLOCKED] = current + 1
        }
    }

    suspend fun resetDailyStats() {
        context.dataStore.edit {
            it[KEY_DOMAINS_CHECKED] = 0
            it[KEY_THREATS_BLOCKED] = 0
            // The date is stored in ISO-8601 form. Nothing in this class compares it with today;
            // callers decide when a new day has begun and call this reset.
            it[KEY_STATS_DATE]      = LocalDate.now().toString()
        }
    }
}
