/*
 * Maps each preference snapshot to its auto-start entry and forwards it downstream.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AutoStartFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val preferences: AppPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key defaults to false, so downstream never sees null.
        collector.emit(value[preferences.KEY_AUTO_START] ?: false)
    }
}
