/*
 * Accepts any emitted value and forwards only UserLoggedIn events to the wrapped collector,
 * silently dropping everything else.
 */
package com.jalderel.ai

import com.jalderel.ai.spec.event.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class LoginEventFilter(
    private val downstream: FlowCollector<AppEvent.UserLoggedIn>
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is AppEvent.UserLoggedIn) {
            downstream.emit(value)
        }
    }
}
