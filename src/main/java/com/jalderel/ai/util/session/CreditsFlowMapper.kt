/*
 * Forwards each session to a downstream collector as just its credits value, which may be null.
 */
package com.jalderel.ai.util.session

import com.jalderel.ai.spec.session.Session
import kotlinx.coroutines.flow.FlowCollector

class CreditsFlowMapper(
    private val downstream: FlowCollector<Int?>
) : FlowCollector<Session> {
    override suspend fun emit(value: Session) {
        downstream.emit(value.credits)
    }
}
