/*
 * Results of the detail screen's background work, such as fetched detail, like, report and
 * download outcomes, which WorkDetailStore.reduceResult folds back into WorkDetailState.
 */
package com.jalderel.ai.feature.detail

import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.spec.discover.MvDetail

sealed class WorkDetailResultIntent : ResultIntent {
    data class DetailLoaded(val detail: MvDetail) : WorkDetailResultIntent()
    data class LoadFailed(val message: String) : WorkDetailResultIntent()
    /**
     * reduceResult keeps state unchanged for this, as reduceUser already applied the like toggle
     * optimistically.
     */
    data class LikeUpdated(val liked: Boolean) : WorkDetailResultIntent()
    data object LikeFailed : WorkDetailResultIntent()
    data object ReportAccepted : WorkDetailResultIntent()
    data class ReportFailed(val message: String) : WorkDetailResultIntent()
    data class DownloadProgress(val progress: Int) : WorkDetailResultIntent()
    data object DownloadCompleted : WorkDetailResultIntent()
    data class DownloadFailed(val message: String) : WorkDetailResultIntent()
}
