/*
 * Maps each preference snapshot to its blocked-threats entry and forwards it downstream.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThreatsBlockedFlowCollector(
    private val collector: FlowCollector<Int>,
    private val preferences: AppPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key defaults to 0, so downstream never sees null.
        collector.emit(value[preferences.KEY_THREATS_BLOCKED] ?: 0)
    }
}
