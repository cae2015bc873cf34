package com.jalderel.ai

import com.jalderel.ai.spec.event.AppEvent
import kotlinx.coroutines.flow.FlowCollector

// Forwards only UserLoggedOut events to the downstream collector.
class LogoutEventFilter(private val downstream: FlowCollector<AppEvent.UserLoggedOut>) :
    FlowCollector<AppEvent> {
    override suspend fun emit(value: AppEvent) {
        // Other event types are dropped silently; downstream only ever receives UserLoggedOut.
        if (value is AppEvent.UserLoggedOut) downstream.emit(value)
    }
}
