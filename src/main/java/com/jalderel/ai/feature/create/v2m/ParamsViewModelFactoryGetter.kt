/*
 * Returns the activity's default view-model factory, read on each call, not at construction.
 */
package com.jalderel.ai.feature.create.v2m

import androidx.lifecycle.ViewModelProvider

class ParamsViewModelFactoryGetter(
    private val activity: V2mParamsActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory =
        activity.defaultViewModelProviderFactory
}
