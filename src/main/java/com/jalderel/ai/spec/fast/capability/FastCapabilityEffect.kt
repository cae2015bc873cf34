/*
 * Effects an allowed action can produce; opening fast is the only one.
 */
package com.jalderel.ai.spec.fast.capability

enum class FastCapabilityEffect {
    OPEN_FAST,
}
