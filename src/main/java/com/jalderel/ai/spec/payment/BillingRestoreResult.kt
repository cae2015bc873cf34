/*
 * Pairs a restored flag with the billing provider it came from.
 */
package com.jalderel.ai.spec.payment

data class BillingRestoreResult(
    val restored: Boolean,
    val provider: BillingProvider,
)
