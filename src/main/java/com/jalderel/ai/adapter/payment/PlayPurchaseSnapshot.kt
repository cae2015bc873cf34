/*
 * Store-neutral copy of one store purchase: products, token, time, state and the external profile
 * id.
 */
package com.jalderel.ai.adapter.payment

data class PlayPurchaseSnapshot(
    val productIds: List<String>,
    val purchaseToken: String,
    val purchaseTime: Long,
    val state: PlayPurchaseState,
    val obfuscatedExternalProfileId: String?,
)
