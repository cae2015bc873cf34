/*
 * Supplies CreationExtras for a ViewModel lookup: extrasProducer's result when present, otherwise
 * the activity's default extras.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelCreationExtrasProducer(
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    private val extrasProducer: (() -> CreationExtras?)? = null

    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
