/*
 * Supplies view-model creation extras: extrasProducer is null, so invoke() returns the activity's
 * default creation extras.
 */
package com.jalderel.ai.feature.create.v2m

import androidx.lifecycle.viewmodel.CreationExtras

class ChooseVideoViewModelExtrasGetter(
    private val activity: V2mChooseVideoActivity,
) : () -> CreationExtras {
    private val extrasProducer: (() -> CreationExtras)? = null

    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
