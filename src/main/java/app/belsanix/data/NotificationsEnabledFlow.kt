/*
 * Turns the source preferences flow into a stream of notification-enabled flags; each collect call
 * subscribes to the source anew with a fresh collector.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NotificationsEnabledFlow(
    private val flow: Flow<Preferences>,
    private val preferences: AppPreferences
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(NotificationsEnabledFlowCollector(collector, preferences))
    }
}
