/*
 * Turns a stream of preference snapshots into a stream of the stored user name.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserNameFlow(
    private val flow: Flow<Preferences>,
    private val preferences: AppPreferences
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each upstream snapshot yields exactly one emitted name, repeats included.
        flow.collect(UserNameFlowCollector(collector, preferences))
    }
}
