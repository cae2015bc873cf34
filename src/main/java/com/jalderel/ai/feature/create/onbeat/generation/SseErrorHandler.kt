/*
 * Shaped as a flow catch handler, it only logs the cause's message and stack trace under the
 * OnbeatSse tag, emitting nothing.
 */
package com.jalderel.ai.feature.create.onbeat.generation

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs a failure of the modify-and-resubmit flow.
 */
internal class SseErrorHandler {
    suspend operator fun invoke(collector: FlowCollector<*>, cause: Throwable) {
        Log.e("OnbeatSse", "applyModifyAndResubmit failed: ${cause.message}", cause)
    }
}
