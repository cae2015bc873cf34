/*
 * Compile-time create-entry switch, also exposed through a function that returns it.
 */
package com.jalderel.ai.spec.fast.capability

object DanceCapabilityGate {
    const val CREATE_ENTRY_ENABLED = true

    fun isCreateEntryEnabled(): Boolean = CREATE_ENTRY_ENABLED
}
