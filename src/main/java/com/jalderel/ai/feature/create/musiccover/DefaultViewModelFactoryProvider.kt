/*
 * Returns a producer that reads the activity's default view model factory on each call.
 */
package com.jalderel.ai.feature.create.musiccover

import androidx.lifecycle.ViewModelProvider

internal fun DefaultViewModelFactoryProvider(activity: MusicCoverParamsActivity): () -> ViewModelProvider.Factory =
        {
            activity.defaultViewModelProviderFactory
        }
