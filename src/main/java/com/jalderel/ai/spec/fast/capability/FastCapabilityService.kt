/*
 * Exposes capabilities both as a one-off snapshot and as an observable Flow.
 */
package com.jalderel.ai.spec.fast.capability

import kotlinx.coroutines.flow.Flow

interface FastCapabilityService {
    fun current(): FastCapabilities

    fun observe(): Flow<FastCapabilities>
}
