/*
 * Returns the activity's view model store on each call.
 */
package com.jalderel.ai.feature.profile.subscription

import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(
    private val activity: SubscriptionActivity,
) : () -> ViewModelStore {
    override operator fun invoke() = activity.viewModelStore
}
