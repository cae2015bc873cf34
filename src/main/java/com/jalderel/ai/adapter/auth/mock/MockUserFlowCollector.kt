/*
 * Forwards each incoming Session's user, which may be null, downstream. This lets MockUserFlow
 * expose the session flow as a flow of users.
 */
package com.jalderel.ai.adapter.auth.mock

import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.session.Session
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that transforms Session values into UserInfo before forwarding.
 */
internal class MockUserFlowCollector<T>(
    private val collector: FlowCollector<UserInfo?>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val session = value as Session
        collector.emit(session.user)
    }
}
