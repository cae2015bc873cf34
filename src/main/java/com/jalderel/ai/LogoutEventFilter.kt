package com.jalderel.ai

import com.jalderel.ai.spec.event.AppEvent
import kotlinx.coroutines.flow.FlowCollector

// Forwards only UserLoggedOut events to the downstream collector.
class LogoutEventFilter(private val downstream: FlowCollector<AppEvent.UserLoggedOut>) :
    FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Other event types are dropped silently; downstream only ever receives UserLoggedOut.
        if (value is AppEvent.UserLoggedOut) downstream.emit(value)
    }
}
