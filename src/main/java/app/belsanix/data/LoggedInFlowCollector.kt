/*
 * Sits between the store and each collector of LoggedInFlow. Every Preferences snapshot from
 * upstream becomes exactly one Boolean sent downstream.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LoggedInFlowCollector(
    private val downstream: FlowCollector<Boolean>,
    private val preferences: AppPreferences
) : FlowCollector<Preferences> {

    /**
     * Emits true for any stored token, including an empty string; emits false only when the key is
     * absent.
     */
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[preferences.KEY_AUTH_TOKEN] != null)
    }
}
