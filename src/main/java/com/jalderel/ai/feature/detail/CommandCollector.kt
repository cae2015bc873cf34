/*
 * Runs the side-effect commands emitted by the activity's store and reports each outcome back to
 * the store as a result intent. emit passes every command to handleCommand. handleCommand calls
 * the discover, session or report service, or starts a download, and then sends an intent such as
 * DetailLoaded or LoadFailed. Service results are Kotlin Result values, and the success and
 * failure checks run independently. Command types that are not matched fall into the empty else
 * branch and are dropped.
 */
package com.jalderel.ai.feature.detail

import com.jalderel.ai.R
import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.download.DownloadDestination
import download.startDownload
import kotlinx.coroutines.flow.FlowCollector
import progress.showDownloadProgress

class CommandCollector(
    private val activity: WorkDetailActivity,
) : FlowCollector<Command> {
    override suspend fun emit(value: Command) {
        handleCommand(value)
    }

    suspend fun handleCommand(value: Command) {
        when (value) {
            is WorkDetailCommand.FetchDetail -> {
                val result = activity.discoverService.value.getMvDetail(value.workId)
                if (result.isSuccess) {
                    val detail = result.getOrThrow()
                    activity.store.send(WorkDetailResultIntent.DetailLoaded(detail))
                }
                // If the message is null, the detail_load_failed string is used instead, so
                // LoadFailed always carries some text.
                result.exceptionOrNull()?.let { err ->
                    activity.store.send(WorkDetailResultIntent.LoadFailed(err.message ?: activity.getString(R.string.detail_load_failed)))
                }
            }
            is WorkDetailCommand.ToggleLike -> {
                val token = activity.sessionService.value.getAccessTokenSync()
                if (token == null) {
                    // No session: only the local like state is updated
                    activity.store.send(WorkDetailResultIntent.LikeUpdated(value.targetLiked))
                } else {
                    // With a token, the server result decides the outcome: success confirms
                    // targetLiked, and failure sends LikeFailed, which carries no like value.
                    val result = activity.discoverService.value.likeContent(value.mvId, value.targetLiked)
                    if (result.isSuccess) activity.store.send(WorkDetailResultIntent.LikeUpdated(value.targetLiked))
                    if (result.exceptionOrNull() != null) activity.store.send(WorkDetailResultIntent.LikeFailed)
                }
            }
            is WorkDetailCommand.TrackBehavior -> {
                // The returned value is not inspected, and no intent is sent back to the store for
                // tracking.
                activity.discoverService.value.trackBehavior(value.mvId, value.action)
            }
            is WorkDetailCommand.SubmitReport -> {
                val result = activity.reportService.value.submitReport(value.workId, value.reasonCode)
                if (result.isSuccess) activity.store.send(WorkDetailResultIntent.ReportAccepted)
                result.exceptionOrNull()?.let { err ->
                    activity.store.send(WorkDetailResultIntent.ReportFailed(err.message ?: activity.getString(R.string.detail_report_failed)))
                }
            }
            is WorkDetailCommand.Download -> {
                val fileName = value.fileName
                // The title prefers the loaded detail's name. If no detail is in state yet, the
                // file name is reused, so fileName "a.mp4" with a null detail gives the title
                // "a.mp4".
                val mvTitle = activity.store.state.value.detail?.name ?: value.fileName
                val task = startDownload(activity.applicationContext, value.videoUrl, fileName, true, mvTitle, DownloadDestination.FILES)
                showDownloadProgress(activity.supportFragmentManager, task, "detail_download_progress", null)
                // Sent as soon as startDownload returns a task and the progress UI is shown; this
                // code does not wait on the task first.
                activity.store.send(WorkDetailResultIntent.DownloadCompleted)
            }
            else -> {}
        }
    }
}
