/*
 * Returns the activity's viewModelStore at each call, so ViewModels created through it share the
 * activity's store and lifetime.
 */
package com.jalderel.ai.feature.discover.song

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Activity 提供 ViewModelStore。
 */
class ViewModelStoreProvider(
    activity: SongDetailActivity,
) : () -> ViewModelStore {
    private val activity: ComponentActivity = activity

    override fun invoke(): ViewModelStore = activity.viewModelStore
}
