/*
 * Returns the activity's default ViewModel factory on each call, as a function object.
 */
package com.jalderel.ai.feature.profile.credits

import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(private val origin: CreditHistoryActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return origin.defaultViewModelProviderFactory
    }
}
