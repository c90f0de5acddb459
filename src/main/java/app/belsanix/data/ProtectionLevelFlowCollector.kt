/*
 * Forwards each snapshot's protection level downstream.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ProtectionLevelFlowCollector(
    private val downstream: FlowCollector<String>,
    private val preferences: AppPreferences
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // Snapshots without the key emit "balanced", so collectors never see null here.
        downstream.emit(value[preferences.KEY_PROTECTION_LEVEL] ?: "balanced")
    }
}
