/*
 * Returns a producer that yields the activity's view model store on each call.
 */
package com.jalderel.ai.feature.create.musiccover

import androidx.lifecycle.ViewModelStore

internal fun ViewModelStoreProvider(activity: MusicCoverParamsActivity): () -> ViewModelStore = {
    activity.viewModelStore
}
