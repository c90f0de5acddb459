/*
 * Exposes the stored user id as a nullable Int flow, mapping each source preferences snapshot
 * through UserIdFlowCollector.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserIdFlow(
    private val flow: Flow<Preferences>,
    private val preferences: AppPreferences
) : Flow<Int?> {

    override suspend fun collect(collector: FlowCollector<Int?>) {
        flow.collect(UserIdFlowCollector(collector, preferences))
    }
}
