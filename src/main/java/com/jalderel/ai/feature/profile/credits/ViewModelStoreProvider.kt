/*
 * Returns the activity's ViewModelStore on each call, as a function object.
 */
package com.jalderel.ai.feature.profile.credits

import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val origin: CreditHistoryActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return origin.viewModelStore
    }
}
