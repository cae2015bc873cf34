/*
 * Maps each session to its user id, emitting null when logged out or when no user is present.
 */
package com.jalderel.ai.adapter.payment

import com.jalderel.ai.spec.session.Session
import kotlinx.coroutines.flow.FlowCollector

internal class AppBffBillingCoordinatorUserIdMapper(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<Session> {
    override suspend fun emit(value: Session) {
        downstream.emit(if (value.isLoggedIn) value.user?.userId else null)
    }
}
