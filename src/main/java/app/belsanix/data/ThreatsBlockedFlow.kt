/*
 * Turns a stream of preference snapshots into a stream of the blocked-threats count.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThreatsBlockedFlow(
    private val flow: Flow<Preferences>,
    private val preferences: AppPreferences
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each upstream snapshot yields exactly one emitted count, repeats included.
        flow.collect(ThreatsBlockedFlowCollector(collector, preferences))
    }
}
