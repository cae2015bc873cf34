package com.jalderel.ai.feature.profile.billing

import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Supplies the creation extras: those of [extrasProducer] if it yields any,
 * else the activity's own `defaultViewModelCreationExtras`.
 */
class CreationExtrasProvider(
    private val activity: BillingActivity,
) : () -> Any? {
    // No producer is supplied, so the activity's defaults are used.
    private val extrasProducer: (() -> CreationExtras?)? = null

    /**
     * A producer that returns null also falls back to the activity's defaults.
     */
    override fun invoke(): Any? = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
