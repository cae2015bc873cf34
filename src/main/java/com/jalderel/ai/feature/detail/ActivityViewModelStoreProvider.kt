/*
 * Returns the activity's own view-model store on every call.
 */
package com.jalderel.ai.feature.detail

import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(
    private val activity: WorkDetailActivity
) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }

}
