package com.jalderel.ai.spec.feature

import com.jalderel.ai.spec.ai.CreateType

/**
 * Feature capability.
 */
interface Feature {
    val id: String
    val name: String
    val version: String
    val icon: String
    val createType: CreateType

    /**
     * Called when the feature is registered.
     */
    fun onRegistered()

    /**
     * Called when the feature is unregistered.
     */
    fun onUnregistered()
}
