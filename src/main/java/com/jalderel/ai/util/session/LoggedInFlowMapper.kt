/*
 * Forwards each session to a downstream collector as just its logged-in flag.
 */
package com.jalderel.ai.util.session

import com.jalderel.ai.spec.session.Session
import kotlinx.coroutines.flow.FlowCollector

class LoggedInFlowMapper(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Session> {
    override suspend fun emit(value: Session) {
        downstream.emit(value.isLoggedIn)
    }
}
