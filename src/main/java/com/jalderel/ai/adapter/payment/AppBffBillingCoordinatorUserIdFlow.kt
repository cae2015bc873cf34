/*
 * Turns a session flow into a flow of user ids, with each collection wrapping its collector in a
 * mapper over the upstream.
 */
package com.jalderel.ai.adapter.payment

import com.jalderel.ai.spec.session.Session
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class AppBffBillingCoordinatorUserIdFlow(
    private val upstream: Flow<Session>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(AppBffBillingCoordinatorUserIdMapper(collector))
    }
}
