/*
 * Turns a stream of preference snapshots into a stream of the auto-start flag.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AutoStartFlow(
    private val flow: Flow<Preferences>,
    private val preferences: AppPreferences
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each upstream snapshot yields exactly one emitted flag, repeats included.
        flow.collect(AutoStartFlowCollector(collector, preferences))
    }
}
