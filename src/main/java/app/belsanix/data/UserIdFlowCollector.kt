/*
 * Emits each snapshot's user id downstream unchanged, or null when the key is absent; repeated
 * identical values are not filtered out.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UserIdFlowCollector(
    private val downstream: FlowCollector<Int?>,
    private val preferences: AppPreferences
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        downstream.emit(value[preferences.KEY_USER_ID])
    }
}
