/*
 * Supplies the activity's default view-model factory, reading it from the activity on every call.
 */
package com.jalderel.ai.feature.detail

import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(
    private val activity: WorkDetailActivity
) : () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }

}
