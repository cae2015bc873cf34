/*
 * Events raised by store purchase updates: updated purchases, a user cancel, or a failure with
 * code and message.
 */
package com.jalderel.ai.adapter.payment

sealed interface PlayPurchaseEvent {
    data class Updated(val purchases: List<PlayPurchaseSnapshot>) : PlayPurchaseEvent
    data object Cancelled : PlayPurchaseEvent
    data class Failed(val responseCode: Int, val message: String) : PlayPurchaseEvent
}
