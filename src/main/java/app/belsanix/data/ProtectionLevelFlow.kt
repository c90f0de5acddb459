/*
 * Streams the protection level string from the source preferences flow; each value is emitted
 * inside the source's collect, so a suspended downstream pauses the source.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProtectionLevelFlow(
    private val flow: Flow<Preferences>,
    private val preferences: AppPreferences
) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(ProtectionLevelFlowCollector(collector, preferences))
    }
}
