/*
 * Reads the protection flag from each preferences snapshot and emits it downstream.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ProtectionEnabledFlowCollector(
    private val downstream: FlowCollector<Boolean>,
    private val preferences: AppPreferences
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // An absent key defaults to false, unlike the notifications flag.
        downstream.emit(value[preferences.KEY_PROTECTION_ENABLED] ?: false)
    }
}
