/*
 * Returns the activity's default ViewModelProvider.Factory on demand, reading it at each call
 * instead of storing it at construction.
 */
package com.jalderel.ai.feature.discover.song

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Activity 提供默认 ViewModel 工厂。
 */
class ViewModelFactoryProvider(
    activity: SongDetailActivity,
) : () -> ViewModelProvider.Factory {
    private val activity: ComponentActivity = activity

    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
