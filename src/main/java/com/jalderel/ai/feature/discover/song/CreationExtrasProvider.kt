/*
 * Lazily supplies the CreationExtras used to build a ViewModel, taken from the given
 * SongDetailActivity as a ComponentActivity.
 */
package com.jalderel.ai.feature.discover.song

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * ViewModel 创建扩展提供器。
 */
class CreationExtrasProvider(
    activity: SongDetailActivity,
) : () -> CreationExtras {

    private val extrasProducer: (() -> CreationExtras?)? = null
    private val activity: ComponentActivity = activity

    /**
     * Uses the activity's defaultViewModelCreationExtras when extrasProducer yields nothing.
     */
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
