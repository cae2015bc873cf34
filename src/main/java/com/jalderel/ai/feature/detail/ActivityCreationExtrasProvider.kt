/*
 * Supplies view-model creation extras on demand, using the producer's extras when it yields some
 * and otherwise the activity's default extras.
 */
package com.jalderel.ai.feature.detail

import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProvider(
    private val activity: WorkDetailActivity
) : () -> CreationExtras {
    private val extrasProducer: (() -> CreationExtras?)? = null

    override operator fun invoke(): CreationExtras {
        return if (extrasProducer != null) {
            // A producer that returns null falls back to the same defaults as having no producer.
            extrasProducer.invoke() ?: activity.defaultViewModelCreationExtras
        } else {
            activity.defaultViewModelCreationExtras
        }
    }

}
