/*
 * Copies each AccountSession a flow emits into a produceState scope, so the produced State holds
 * the newest session.
 */
package com.cymezo.iscollector_rfid.ui.screens

import androidx.compose.runtime.ProduceStateScope
import com.cymezo.iscollector_rfid.data.model.session.AccountSession
import kotlinx.coroutines.flow.FlowCollector

private class SessionCollector(
    private val scope: ProduceStateScope<AccountSession>,
) : FlowCollector<AccountSession> {
    override suspend fun emit(value: AccountSession) {
        // Assigning value updates the State that composables read, so its readers recompose.
        scope.value = value
    }
}
