/*
 * Hands out the activity's default view model factory whenever it is called.
 */
package com.jalderel.ai.feature.profile.subscription

import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryProvider(
    private val activity: SubscriptionActivity,
) : () -> ViewModelProvider.Factory {
    override operator fun invoke() = activity.defaultViewModelProviderFactory
}
