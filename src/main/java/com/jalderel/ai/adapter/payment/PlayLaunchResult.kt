/*
 * Results of starting a store purchase flow: launched, or failed with a code and message.
 */
package com.jalderel.ai.adapter.payment

sealed interface PlayLaunchResult {
    data object Launched : PlayLaunchResult
    data class Failed(val responseCode: Int, val message: String) : PlayLaunchResult
}
