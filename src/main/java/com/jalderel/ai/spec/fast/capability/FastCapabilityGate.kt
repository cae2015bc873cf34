/*
 * Turns an action and the current capabilities into an effect, or null when it is blocked.
 */
package com.jalderel.ai.spec.fast.capability

object FastCapabilityGate {
    fun effectFor(
        action: FastCapabilityAction,
        capabilities: FastCapabilities,
    ): FastCapabilityEffect? = when (action) {
        // Gives OPEN_FAST only when fast is ENABLED; VISIBLE_DISABLED gives null.
        FastCapabilityAction.OPEN_FAST -> FastCapabilityEffect.OPEN_FAST.takeIf { capabilities.fast == FastCapabilityState.ENABLED }
        // Captions and studio always give null, whatever their state.
        FastCapabilityAction.OPEN_CAPTIONS -> null
        FastCapabilityAction.OPEN_STUDIO -> null
    }
}
