/*
 * User actions that the capability gate may turn into an effect.
 */
package com.jalderel.ai.spec.fast.capability

enum class FastCapabilityAction {
    OPEN_FAST,
    OPEN_CAPTIONS,
    OPEN_STUDIO,
}
