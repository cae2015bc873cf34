/*
 * Lists the user actions the work detail store accepts; ActionClickListener sends ToggleLike,
 * ClickShare, ClickDownload and ClickRemix. Init carries workId and createType, and
 * ReportSubmitted carries the chosen reason code as a string.
 */
package com.jalderel.ai.feature.detail

import com.jalderel.ai.mvi.UserIntent

sealed class WorkDetailUserIntent : UserIntent {
    data class Init(val workId: String, val createType: String) : WorkDetailUserIntent()
    data object PlayStart : WorkDetailUserIntent()
    data object PlayComplete : WorkDetailUserIntent()
    data object ToggleLike : WorkDetailUserIntent()
    data object ClickShare : WorkDetailUserIntent()
    data object ClickDownload : WorkDetailUserIntent()
    data object ClickRemix : WorkDetailUserIntent()
    data class ReportSubmitted(val reasonCode: String) : WorkDetailUserIntent()
    data object ToastDismissed : WorkDetailUserIntent()
}
