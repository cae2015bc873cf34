/*
 * Builds a creation-extras producer; its override is always null, so each call yields the
 * activity's default extras.
 */
package com.jalderel.ai.feature.create.musiccover

import androidx.lifecycle.viewmodel.CreationExtras

internal fun CreationExtrasProvider(activity: MusicCoverParamsActivity): () -> CreationExtras {
    val extrasProducer: (() -> CreationExtras)? = null
    return {
        extrasProducer?.invoke()
            ?: activity.defaultViewModelCreationExtras
    }
}
