/*
 * Capability states; the gate emits OPEN_FAST only when fast is ENABLED.
 */
package com.jalderel.ai.spec.fast.capability

enum class FastCapabilityState {
    ENABLED,
    VISIBLE_DISABLED,
}
