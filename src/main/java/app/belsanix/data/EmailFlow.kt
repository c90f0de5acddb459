/*
 * Exposes the stored user email as a flow by collecting the source preferences flow and
 * translating each snapshot through EmailFlowCollector.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EmailFlow(
    private val flow: Flow<Preferences>,
    private val preferences: AppPreferences
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(EmailFlowCollector(collector, preferences))
    }
}
