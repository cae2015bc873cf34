package com.jalderel.ai.feature.profile.credits

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

// Falls back to the activity's default extras when no extras producer is set.
class ViewModelExtrasProducer(activity: CreditHistoryActivity) :
    () -> CreationExtras {
    private val extrasProducer: (() -> CreationExtras)? = null
    /**
     * Stored as ComponentActivity because only its default view model creation extras are read.
     */
    private val activity: ComponentActivity = activity

    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
