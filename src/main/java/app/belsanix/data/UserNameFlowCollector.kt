/*
 * Maps each preference snapshot to its user name entry and forwards it downstream.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserNameFlowCollector(
    private val collector: FlowCollector<String?>,
    private val preferences: AppPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key gives null, which is passed on unchanged.
        collector.emit(value[preferences.KEY_USER_NAME])
    }
}
