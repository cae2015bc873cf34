/*
 * Holds one state per feature; only fast has no default value.
 */
package com.jalderel.ai.spec.fast.capability

data class FastCapabilities(
    val fast: FastCapabilityState,
    val captions: FastCapabilityState = FastCapabilityState.VISIBLE_DISABLED,
    val studio: FastCapabilityState = FastCapabilityState.VISIBLE_DISABLED,
) {
    companion object {
        /**
         * Fast becomes ENABLED or VISIBLE_DISABLED from the flag, and the other two keep their
         * defaults, so forGate(false) leaves all three VISIBLE_DISABLED.
         */
        fun forGate(fastEnabled: Boolean): FastCapabilities {
            return FastCapabilities(
                fast = if (fastEnabled) FastCapabilityState.ENABLED else FastCapabilityState.VISIBLE_DISABLED,
            )
        }
    }
}
