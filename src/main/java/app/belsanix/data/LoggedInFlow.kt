/*
 * Maps the store's Preferences flow to a login flag by wrapping each collector in
 * LoggedInFlowCollector, so every stored snapshot reaches that collector as one Boolean.
 */
package app.belsanix.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reports only whether a token is stored; the token value itself never reaches collectors of this
 * flow.
 */
class LoggedInFlow(
    private val flow: Flow<Preferences>,
    private val preferences: AppPreferences
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(LoggedInFlowCollector(collector, preferences))
    }
}
