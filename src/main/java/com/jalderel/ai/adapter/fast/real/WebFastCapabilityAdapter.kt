/*
 * Reports one fixed capability set built by forGate(true): current returns it directly, and
 * observe emits it once and then completes.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.spec.fast.capability.FastCapabilities
import com.jalderel.ai.spec.fast.capability.FastCapabilityService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class WebFastCapabilityAdapter : FastCapabilityService {
    override fun current(): FastCapabilities = CAPABILITIES

    override fun observe(): Flow<FastCapabilities> = flowOf(CAPABILITIES)

    private companion object {
        val CAPABILITIES = FastCapabilities.forGate(true)
    }
}
