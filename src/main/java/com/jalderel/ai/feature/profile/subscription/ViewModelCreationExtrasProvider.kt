/*
 * Supplies CreationExtras for view model creation, preferring a producer's result and falling back
 * to the activity's default extras when there is none.
 */
package com.jalderel.ai.feature.profile.subscription

import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelCreationExtrasProvider(
    private val activity: SubscriptionActivity,
) : () -> CreationExtras {
    // 未提供或回傳 null 時取 Activity 預設 extras
    private val extrasProducer: (() -> CreationExtras?)? = null

    override operator fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: activity.defaultViewModelCreationExtras
}
