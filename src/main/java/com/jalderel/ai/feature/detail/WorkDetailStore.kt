/*
 * Turns detail-screen user intents into a new WorkDetailState plus an optional command and side
 * effects, and turns command results back into state. Init parses the work id and issues
 * FetchDetail, and DetailLoaded then fills the detail and its like fields. The id stays a string
 * in state and is re-parsed per intent, so a non-numeric id blocks fetch, like and tracking
 * commands but still lets share and remix through. Likes change optimistically and are reversed on
 * LikeFailed.
 */
package com.jalderel.ai.feature.detail

import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.discover.MvAction

/**
 * The initial state is built positionally, so its arguments must follow WorkDetailState's
 * constructor order.
 */
class WorkDetailStore : MviStore<WorkDetailState>(
    WorkDetailState("", "", null, false, false, 0, null, null, false, 0)
) {
    override fun reduceUser(state: WorkDetailState, intent: UserIntent): ReduceResult<WorkDetailState> {
        return when (intent) {
            is WorkDetailUserIntent.Init -> {
                // "42" yields FetchDetail(42); "abc" stores an error, issues no command and leaves
                // isLoading unchanged.
                val workId = intent.workId.toLongOrNull()
                if (workId == null) {
                    // The raw id and create type are kept even when invalid, so share and remix
                    // can still use them.
                    ReduceResult(
                        state = state.copy(
                            workId = intent.workId,
                            createType = intent.createType,
                            errorMessage = "Invalid work id"
                        )
                    )
                } else {
                    ReduceResult(
                        state = state.copy(workId = intent.workId, createType = intent.createType, isLoading = true),
                        command = WorkDetailCommand.FetchDetail(workId)
                    )
                }
            }
            is WorkDetailUserIntent.ToggleLike -> {
                val workId = state.workId.toLongOrNull() ?: return ReduceResult(state)
                // Optimistic update: unliked with 5 likes becomes liked with 6 before the server
                // answers, and the command carries the wanted liked value.
                val nextLiked = !state.isLiked
                // Unliking at a count of 0 stays at 0 rather than going negative.
                val nextLikeCount = if (nextLiked) {
                    state.likeCount + 1
                } else {
                    (state.likeCount - 1).coerceAtLeast(0)
                }
                ReduceResult(
                    state = state.copy(isLiked = nextLiked, likeCount = nextLikeCount),
                    command = WorkDetailCommand.ToggleLike(workId, nextLiked)
                )
            }
            is WorkDetailUserIntent.PlayStart -> {
                // Play events change no state; they only send a tracking command, and only for a
                // numeric id.
                val workId = state.workId.toLongOrNull() ?: return ReduceResult(state)
                ReduceResult(state, command = WorkDetailCommand.TrackBehavior(workId, MvAction.PLAY_START))
            }
            is WorkDetailUserIntent.PlayComplete -> {
                val workId = state.workId.toLongOrNull() ?: return ReduceResult(state)
                ReduceResult(state, command = WorkDetailCommand.TrackBehavior(workId, MvAction.PLAY_COMPLETE))
            }
            is WorkDetailUserIntent.ClickShare -> {
                val workId = state.workId
                val workIdLong = workId.toLongOrNull()
                // The share drawer opens either way; only the SHARE tracking needs a numeric id.
                if (workIdLong == null) {
                    ReduceResult(state, sideEffects = listOf(WorkDetailSideEffect.ShowShareDrawer(workId)))
                } else {
                    ReduceResult(
                        state = state,
                        command = WorkDetailCommand.TrackBehavior(workIdLong, MvAction.SHARE),
                        sideEffects = listOf(WorkDetailSideEffect.ShowShareDrawer(workId))
                    )
                }
            }
            is WorkDetailUserIntent.ClickRemix -> {
                val workId = state.workId
                val createType = state.createType
                val workIdLong = workId.toLongOrNull()
                if (workIdLong == null) {
                    ReduceResult(
                        state = state,
                        sideEffects = listOf(WorkDetailSideEffect.NavigateToRemix(createType, workId))
                    )
                } else {
                    ReduceResult(
                        state = state,
                        command = WorkDetailCommand.TrackBehavior(workIdLong, MvAction.REMIX_CLICK),
                        sideEffects = listOf(WorkDetailSideEffect.NavigateToRemix(createType, workId))
                    )
                }
            }
            is WorkDetailUserIntent.ClickDownload -> {
                // Needs loaded detail; a tap during a download is ignored, as isDownloading stays
                // true until completion or failure.
                val detail = state.detail ?: return ReduceResult(state)
                if (state.isDownloading) return ReduceResult(state)
                // An empty video URL sets an error instead of starting a download.
                if (detail.videoUrl.isEmpty()) {
                    return ReduceResult(
                        state.copy(
                            errorMessage = "Video unavailable"
                        )
                    )
                }
                // Progress restarts at 0; mvId 7 gives a name like jalderel_7_<millis>.mp4, so
                // repeated saves of one work differ.
                ReduceResult(
                    state = state.copy(
                        isDownloading = true,
                        downloadProgress = 0
                    ),
                    command = WorkDetailCommand.Download(
                        videoUrl = detail.videoUrl,
                        fileName = "jalderel_${detail.mvId}_${System.currentTimeMillis()}.mp4"
                    )
                )
            }
            is WorkDetailUserIntent.ReportSubmitted -> {
                // The id string is sent unparsed, so a non-numeric id does not block the report.
                ReduceResult(state, command = WorkDetailCommand.SubmitReport(state.workId, intent.reasonCode))
            }
            is WorkDetailUserIntent.ToastDismissed -> ReduceResult(state.copy(errorMessage = null, toastMessage = null))
            else -> ReduceResult(state)
        }
    }

    /**
     * No branch here passes a command or side effect. Report outcomes go to toastMessage, other
     * failures to errorMessage; DownloadCompleted pins progress at 100, and DownloadFailed clears
     * isDownloading but keeps the last progress.
     */
    override fun reduceResult(state: WorkDetailState, intent: ResultIntent): TerminalResult<WorkDetailState> {
        // DetailLoaded takes isLiked and likeCount from filterInfo, overriding any toggle made
        // before loading finished.
        return when (intent) {
            is WorkDetailResultIntent.DetailLoaded -> TerminalResult(
                state = state.copy(
                    isLoading = false,
                    detail = intent.detail,
                    isLiked = intent.detail.filterInfo.hasLiked,
                    likeCount = intent.detail.filterInfo.likeCount
                )
            )
            is WorkDetailResultIntent.LoadFailed -> TerminalResult(
                state.copy(isLoading = false, errorMessage = intent.message)
            )
            is WorkDetailResultIntent.LikeUpdated -> TerminalResult(state)
            is WorkDetailResultIntent.LikeFailed -> {
                // Reverses the optimistic toggle: liked with 6 after a failed like goes back to
                // unliked with 5.
                val rollbackLiked = !state.isLiked
                val rollbackCount = if (rollbackLiked) {
                    state.likeCount + 1
                } else {
                    (state.likeCount - 1).coerceAtLeast(0)
                }
                TerminalResult(
                    state = state.copy(
                        isLiked = rollbackLiked,
                        likeCount = rollbackCount,
                        errorMessage = "Like failed"
                    )
                )
            }
            is WorkDetailResultIntent.ReportAccepted -> TerminalResult(
                state.copy(toastMessage = "Report submitted")
            )
            is WorkDetailResultIntent.ReportFailed -> TerminalResult(
                state.copy(toastMessage = intent.message)
            )
            is WorkDetailResultIntent.DownloadProgress -> TerminalResult(
                state.copy(downloadProgress = intent.progress)
            )
            is WorkDetailResultIntent.DownloadCompleted -> TerminalResult(
                state.copy(isDownloading = false, downloadProgress = 100)
            )
            is WorkDetailResultIntent.DownloadFailed -> TerminalResult(
                state.copy(isDownloading = false, errorMessage = intent.message)
            )
            else -> TerminalResult(state)
        }
    }
}
