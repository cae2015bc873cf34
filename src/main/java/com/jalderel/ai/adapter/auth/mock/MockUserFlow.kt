package com.jalderel.ai.adapter.auth.mock

import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.session.Session
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that maps Session values from a SessionService flow to their UserInfo.
 */
internal class MockUserFlow(
    private val source: Flow<Session>
) : Flow<UserInfo?> {
    override suspend fun collect(collector: FlowCollector<UserInfo?>) {
        // Each collect starts its own collection of source, and a session's null user is emitted
        // as null.
        source.collect(MockUserFlowCollector(collector))
    }
}
