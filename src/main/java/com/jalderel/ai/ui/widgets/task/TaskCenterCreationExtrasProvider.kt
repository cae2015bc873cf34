/*
 * Supplies CreationExtras for view model creation. Because extrasProducer is always null, invoke
 * always returns the activity's default extras.
 */
package com.jalderel.ai.ui.widgets.task

import androidx.lifecycle.viewmodel.CreationExtras

class TaskCenterCreationExtrasProvider(private val activity: TaskCenterActivity) :
    Function0<CreationExtras>
{
    private val extrasProducer: (() -> CreationExtras)?

    init
    {
        extrasProducer = null
    }

    override fun invoke(): CreationExtras
    {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
