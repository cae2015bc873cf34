/*
 * Returns the activity's view-model store, read each time it is invoked.
 */
package com.jalderel.ai.feature.create.v2m

import androidx.lifecycle.ViewModelStore

class ChooseVideoViewModelStoreGetter(
    private val activity: V2mChooseVideoActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore =
        activity.viewModelStore
}
