/*
 * Forwards the notifications flag from each preferences snapshot downstream.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NotificationsEnabledFlowCollector(
    private val downstream: FlowCollector<Boolean>,
    private val preferences: AppPreferences
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key counts as enabled, so snapshots without the key emit true.
        downstream.emit(value[preferences.KEY_NOTIFICATIONS_ENABLED] ?: true)
    }
}
