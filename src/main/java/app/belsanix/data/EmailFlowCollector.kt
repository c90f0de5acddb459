/*
 * Maps every preferences snapshot to its email entry and forwards it downstream, emitting null
 * when the key is absent.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class EmailFlowCollector(
    private val downstream: FlowCollector<String?>,
    private val preferences: AppPreferences
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        downstream.emit(value[preferences.KEY_USER_EMAIL])
    }
}
