/*
 * Routes each item from the activity's state, side-effect and command flows to view updates,
 * platform calls or coroutine launches, choosing the branch by the mode fixed at construction. The
 * state branch works out feature, status and readiness once. It then uses those values for the
 * header, material card, progress steps, result preview, action buttons and an ExoPlayer kept on
 * the activity. The effect branch shows toasts and starts activities or downloads. The command
 * branch replaces activity.taskJob for restore and query, and starts or cancels polling, and
 * equality follows the activity method that the mode selects.
 */
package com.jalderel.ai.feature.create.briviren

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import coil.load
import com.jalderel.ai.R
import com.jalderel.ai.mvi.Command
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.download.DownloadDestination
import com.jalderel.ai.spec.briviren.BriviRenFeature
import com.jalderel.ai.spec.briviren.BriviRenScenes
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus
import download.startDownload
import java.util.Locale
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collector shared by the activity's flows: mode 0 renders the state, mode 1 handles
 * side effects, any other mode handles commands.
 */
class BriviRenTaskCollector(
    @JvmField val activity: BriviRenTaskActivity,
    @JvmField val mode: Int,
) : FlowCollector<Any?>, FunctionAdapter {

    /**
     * Each branch casts the item without checking its type, so an item of the wrong type for the
     * mode throws ClassCastException.
     */
    override suspend fun emit(item: Any?) {
        when (mode) {
            // ------ MVI UiState - 数据流绑定 UI ------
            0 -> {
                val state = item as BriviRenTaskState
                val binder = activity
                val value = binder.binding
                val inputs = state.task
                // Used only when the task has no feature: two or more image URLs mean DUET,
                // otherwise the title is searched case-insensitively for "Pet" before "Duet", so
                // "Pet Duet" gives PET, and anything else, including a null task, gives SOLO.
                val feature = inputs?.feature ?: run {
                    val size = state.task?.imageUrls?.size ?: 0
                    if (size >= 2) {
                        BriviRenFeature.DUET
                    } else {
                        val title = inputs?.title.orEmpty()
                        when {
                            title.contains("Pet", ignoreCase = true) -> BriviRenFeature.PET
                            title.contains("Duet", ignoreCase = true) -> BriviRenFeature.DUET
                            else -> BriviRenFeature.SOLO
                        }
                    }
                }
                val statusValue = state.resolveStatus()
                val readyVideoUrl = inputs?.finalVideoUrl
                // Ready needs both COMPLETED status and a non-blank final URL, so a completed task
                // without a URL still counts as not ready and keeps the actions disabled.
                val ready = statusValue == BriviRenTaskStatus.COMPLETED && !readyVideoUrl.isNullOrBlank()
                val isTerminal = statusValue == BriviRenTaskStatus.FAILED
                    || statusValue == BriviRenTaskStatus.MISSING
                    || statusValue == BriviRenTaskStatus.CANCELLED

                // ---- Header ----
                value.tvTitle.setText(
                    when (feature) {
                        BriviRenFeature.DUET -> R.string.photo_karaoke_title_duet
                        BriviRenFeature.PET -> R.string.photo_karaoke_title_pet
                        BriviRenFeature.SOLO -> R.string.photo_karaoke_title_solo
                    }
                )
                // Null or blank parts are dropped before joining, so only an artist "X" shows "X"
                // with no separator, and with both missing the text is empty.
                value.tvMusicInfo.text = listOf(inputs?.musicName, inputs?.musicArtist)
                    .filter { !it.isNullOrBlank() }
                    .joinToString(" · ")

                // ---- Material Card ----
                val isDuet = feature == BriviRenFeature.DUET
                value.layoutSoloMaterial.isVisible = !isDuet
                value.layoutDuetMaterial.isVisible = isDuet

                // Missing values fall back to empty text or defaults
                val images = inputs?.imageUrls.orEmpty()
                val cover = inputs?.coverUrl ?: images.firstOrNull()
                val duration = inputs?.durationLabel?.takeIf { it.isNotBlank() } ?: ""
                // The trimmed label is mapped through BriviRenScenes.label, and the raw trimmed
                // label is kept if the mapping is blank; an empty label stays empty and is never
                // passed to label.
                val scene = inputs?.sceneLabel?.trim().orEmpty().let {
                    if (it.isEmpty()) "" else BriviRenScenes.label(it).takeIf { lbl -> lbl.isNotBlank() } ?: it
                }
                // Resolution and ratio fall back to "720p" and "9:16" when null or blank, while a
                // missing duration becomes empty text.
                val resolution = inputs?.resolutionLabel?.takeIf { it.isNotBlank() } ?: "720p"
                val ratio = inputs?.aspectRatio?.takeIf { it.isNotBlank() } ?: "9:16"

                val soloBinding = value.soloMaterialInfo
                val duetBinding = value.duetMaterialInfo
                if (isDuet) {
                    value.tvDuetPrompt.setText(R.string.photo_karaoke_create_prompt_duet)
                    duetBinding.tvDuration.text = duration
                    duetBinding.tvScene.text = scene
                    duetBinding.tvResolution.text = resolution
                    duetBinding.tvAspectRatio.text = ratio
                    // The first duet portrait falls back to the cover when there is no first
                    // image; the second portrait loads images[1], which is null with fewer than
                    // two images.
                    value.ivDuetP1.load(images.getOrNull(0) ?: cover)
                    value.ivDuetP2.load(images.getOrNull(1))
                } else {
                    value.tvPrompt.setText(
                        if (feature == BriviRenFeature.PET) R.string.photo_karaoke_create_prompt_pet
                        else R.string.photo_karaoke_create_prompt
                    )
                    soloBinding.tvDuration.text = duration
                    soloBinding.tvScene.text = scene
                    soloBinding.tvResolution.text = resolution
                    soloBinding.tvAspectRatio.text = ratio
                    // With no cover, load is not called, so the view keeps whatever it already
                    // showed.
                    if (cover != null) value.ivCover.load(cover)
                }

                // ---- Progress vs Result mutual exclusion ----
                val isProcessingTask = if (inputs == null) false
                else if (inputs.status == BriviRenTaskStatus.COMPLETED ||
                    inputs.status == BriviRenTaskStatus.FAILED ||
                    inputs.status == BriviRenTaskStatus.CANCELLED
                ) true
                else !(inputs.stage?.trim()?.lowercase(Locale.ROOT)?.ifEmpty { null } == null ||
                    inputs.stage?.trim()?.lowercase(Locale.ROOT) == "queued")
                // isProcessingTask is true for COMPLETED, FAILED or CANCELLED, or when the
                // trimmed, lowercased stage is non-empty and not "queued"; a null stage or "
                // Queued " keeps the waiting layout. The two layouts are exclusive, and the
                // waiting loader spins only while waiting.
                value.layoutProgress.isVisible = isProcessingTask
                value.layoutWaiting.isVisible = !isProcessingTask
                binder.setSpinning(value.ivProgressLoading, !isProcessingTask)

                if (isProcessingTask) {
                    val stage = state.stageIndex
                    val isActive = statusValue == BriviRenTaskStatus.QUEUED ||
                        statusValue == BriviRenTaskStatus.RUNNING
                    val stageNames = listOf(
                        R.string.photo_karaoke_stage_setting,
                        R.string.photo_karaoke_stage_building,
                        R.string.photo_karaoke_stage_vocals,
                        R.string.photo_karaoke_stage_polish
                    )
                    // A stageIndex outside 0..3, such as -1 or 4, falls back to the "setting"
                    // name.
                    value.tvStageName.setText(stageNames.getOrElse(stage) { R.string.photo_karaoke_stage_setting })

                    val stepRes = listOf(
                        R.drawable.ic_photo_karaoke_step_1,
                        R.drawable.ic_photo_karaoke_step_2,
                        R.drawable.ic_photo_karaoke_step_3,
                        R.drawable.ic_photo_karaoke_step_4
                    )
                    val steps = listOf(value.ivStep1, value.ivStep2, value.ivStep3, value.ivStep4)
                    val spinner = value.ivStageSpinner
                    val labels = listOf(value.tvStep1, value.tvStep2, value.tvStep3, value.tvStep4)

                    // Ready marks every step checked. Otherwise steps below stage are checked, the
                    // step equal to stage is current and the rest are upcoming; for stage 2 this
                    // gives CHECK, CHECK, CURRENT, UPCOMING, and stage 4 checks all four.
                    fun resolveStepCheckState(index: Int): CheckState {
                        val isCompleted = ready || index < stage
                        if (isCompleted) return CheckState.CHECK
                        return if (index == stage) CheckState.CURRENT_NUMBER else CheckState.UPCOMING_NUMBER
                    }

                    // The index is used for stepRes and labels as well as steps, so the three
                    // lists must stay the same length and order.
                    steps.forEachIndexed { index, icon ->
                        when (resolveStepCheckState(index)) {
                            CheckState.CHECK -> {
                                icon.setImageResource(R.drawable.ic_photo_karaoke_step_check)
                                // The tint is cleared so the check drawable keeps its own colours,
                                // while number icons are tinted full white for current and 48%
                                // white for upcoming.
                                icon.imageTintList = null
                                labels[index].setTextColor(binder.getColor(R.color.fast_white_100))
                            }
                            CheckState.CURRENT_NUMBER -> {
                                icon.setImageResource(stepRes[index])
                                icon.imageTintList = ContextCompat.getColorStateList(icon.context, R.color.fast_white_100)
                                labels[index].setTextColor(binder.getColor(R.color.fast_white_100))
                            }
                            CheckState.UPCOMING_NUMBER -> {
                                icon.setImageResource(stepRes[index])
                                icon.imageTintList = ContextCompat.getColorStateList(icon.context, R.color.fast_white_48)
                                labels[index].setTextColor(binder.getColor(R.color.fast_white_48))
                            }
                        }
                    }
                    // Spinner vs final check
                    if (ready) {
                        // When ready, the stage spinner turns into a still check, and
                        // clearAnimation stops any rotation left from earlier renders.
                        spinner.setImageResource(R.drawable.ic_photo_karaoke_step_check)
                        spinner.imageTintList = null
                        spinner.clearAnimation()
                        spinner.isVisible = true
                    } else if (isActive) {
                        // While QUEUED or RUNNING the spinner rotates; any other not-ready status,
                        // such as FAILED, shows the spinner icon without rotation.
                        spinner.setImageResource(R.drawable.ic_photo_karaoke_step_spinner)
                        spinner.imageTintList = null
                        binder.setSpinning(spinner, true)
                    } else {
                        spinner.setImageResource(R.drawable.ic_photo_karaoke_step_spinner)
                        binder.setSpinning(spinner, false)
                    }

                    val progress = inputs?.progress
                    val sc = progress?.sourceCompleted ?: 0
                    // Missing or zero totals become 1 for sources and 2 for lip sync, so a task
                    // without progress passes the counts (0, 1) and (0, 2) to the format string.
                    val st = (progress?.sourceTotal ?: 0).takeIf { it > 0 } ?: 1
                    value.tvSourceProgress.setText(value.root.resources.getString(R.string.photo_karaoke_progress_count, sc, st))
                    val lc = progress?.lipSyncCompleted ?: 0
                    val lt = (progress?.lipSyncTotal ?: 0).takeIf { it > 0 } ?: 2
                    value.tvLipSyncProgress.setText(value.root.resources.getString(R.string.photo_karaoke_progress_count, lc, lt))
                }

                // ---- Preview image ----
                val previewUrl: String? = state.task?.imageUrls
                    ?.firstOrNull()
                    ?.takeIf { it.isNotBlank() }
                    ?: state.task?.coverUrl?.takeIf { it.isNotBlank() }

                // ---- Result state ----
                val error = state.error
                // isTerminal is checked before ready, so a failed status wins; everything else,
                // including COMPLETED without a URL, stays EMPTY_PROCESSING.
                val resultState = when {
                    isTerminal -> BriviRenResultState.EMPTY_FAILED
                    ready -> BriviRenResultState.COMPLETED
                    else -> BriviRenResultState.EMPTY_PROCESSING
                }
                value.layoutPreviewEmpty.isVisible = resultState == BriviRenResultState.EMPTY_PROCESSING || resultState == BriviRenResultState.EMPTY_FAILED
                value.layoutPreviewResult.isVisible = resultState == BriviRenResultState.COMPLETED
                value.tvReady.setText(if (ready) R.string.photo_karaoke_ready else R.string.photo_karaoke_processing)
                value.layoutReadyActions.isVisible = statusValue == BriviRenTaskStatus.COMPLETED && ready
                // Retry appears only for failed, missing or cancelled results, and it stays hidden
                // when an error is present and reports itself as not retryable.
                value.btnRetry.isVisible = resultState == BriviRenResultState.EMPTY_FAILED && (error == null || error.retryable)
                // Terminal statuses show the error message or the generic failure text; all other
                // statuses show the title of the resolved stage.
                value.tvStatusTitle.text = when {
                    isTerminal -> error?.message ?: value.root.resources.getString(R.string.photo_karaoke_failed)
                    else -> state.resolveStage().title
                }
                // Checks run in order: queue_full, insufficient_credits, refunded credits, then
                // MISSING, then the stage description. The error checks apply whatever the status.
                value.tvStatusDescription.text = when {
                    error?.code == "queue_full" -> value.root.resources.getString(R.string.photo_karaoke_queue_full)
                    error?.code == "insufficient_credits" -> value.root.resources.getString(R.string.photo_karaoke_credits)
                    error?.creditsRefunded == true -> value.root.resources.getString(R.string.photo_karaoke_credits_returned)
                    isTerminal && statusValue == BriviRenTaskStatus.MISSING -> value.root.resources.getString(R.string.photo_karaoke_missing)
                    else -> state.resolveStage().description
                }
                binder.setSpinning(value.ivPreviewSpinner, resultState == BriviRenResultState.EMPTY_PROCESSING)

                if (resultState == BriviRenResultState.COMPLETED) {
                    if (previewUrl != null) value.ivPreviewStill.load(previewUrl)
                } else {
                    // Every render that is not COMPLETED sets the sheet to HIDDEN.
                    binder.setSheetState(BriviRenSheetState.HIDDEN)
                }

                // ---- Action buttons ----
                value.btnPrimaryAction.isEnabled = ready
                value.btnSecondaryAction.isEnabled = ready
                value.btnPrimaryAction.alpha = if (ready) 1f else 0.48f
                value.btnSecondaryAction.alpha = if (ready) 1f else 0.48f

                // Styling is posted to the label's message queue when it has not been applied yet
                // or the label has no measured width, so it runs after the current pass, when
                // layout can supply a width.
                if (!binder.readyStyled || value.tvReady.width <= 0) {
                    value.tvReady.post { binder.styleReadyLabel() }
                }

                // ---- Playback ----
                val status = state.resolveStatus()
                // This uses the same condition as ready.
                val shouldPlay = status == BriviRenTaskStatus.COMPLETED && !inputs?.finalVideoUrl.isNullOrBlank()
                if (shouldPlay) {
                    val targetUrl = inputs?.finalVideoUrl
                    if (!targetUrl.isNullOrBlank()) {
                        // Create the player on first use
                        val player = activity.player ?: ExoPlayer.Builder(activity).build().also { player ->
                            activity.player = player
                            // The player is built once, stored on the activity, attached to the
                            // player view and given a listener, and later renders reuse it.
                            activity.binding.playerView.player = player
                            player.addListener(BriviRenPlayerListener(activity))
                        }
                        val currentUrl = player.currentMediaItem?.localConfiguration?.uri?.toString()
                        // The media item is replaced only when the URL changes, so repeated
                        // emissions with the same URL do not reset playback. A new URL clears both
                        // activity flags and prepares with playWhenReady false, which leaves
                        // starting to startPlayback.
                        if (currentUrl != targetUrl) {
                            activity.userDismissed = false
                            activity.autoPlayed = false
                            player.setMediaItem(MediaItem.fromUri(targetUrl))
                            player.prepare()
                            player.playWhenReady = false
                        }
                    }
                    // startPlayback runs on every render that has a playable URL, not only when
                    // the URL changes.
                    activity.startPlayback()
                } else {
                    // Without a playable result both flags are reset, so the next URL that arrives
                    // starts with them false.
                    activity.userDismissed = false
                    activity.autoPlayed = false
                }
            }

            // ------ MVI SideEffect - 事件流处理 ------
            1 -> {
                val effect = item as SideEffect
                when {
                    // Close is matched by equality, and the other effects by type.
                    effect == BriviRenTaskSideEffect.Close -> activity.finish()
                    effect is BriviRenTaskSideEffect.ShowMessage ->
                        Toast.makeText(activity, effect.message, Toast.LENGTH_SHORT).show()
                    effect is BriviRenTaskSideEffect.OpenUrl ->
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(effect.url)))
                    effect is BriviRenTaskSideEffect.Download -> {
                        val supportFragmentManager = activity.supportFragmentManager
                        // A null result from startDownload counts as failure and shows a toast;
                        // the file name is passed for both name arguments.
                        if (startDownload(
                                activity,
                                effect.url,
                                effect.fileName,
                                false,
                                effect.fileName,
                                DownloadDestination.FILES,
                            ) == null
                        ) {
                            Toast.makeText(activity, R.string.create_download_failed, Toast.LENGTH_SHORT).show()
                        }
                    }
                    effect is BriviRenTaskSideEffect.ShowCredits ->
                        Toast.makeText(activity, R.string.photo_karaoke_credits, Toast.LENGTH_SHORT).show()
                }
            }

            // ------ MVI Command ------
            else -> {
                val command = item as Command
                when {
                    command is BriviRenTaskCommand.Restore -> {
                        val flowUuid = command.flowUuid
                        // Restore and Query share taskJob, so cancelling before launching lets a
                        // newer restore or query replace any older one. A retry is launched
                        // without being stored, so neither replaces it.
                        activity.taskJob?.cancel()
                        activity.taskJob = activity.lifecycleScope.launch { activity.restoreTask(flowUuid) }
                    }
                    command is BriviRenTaskCommand.Query -> {
                        val flowUuid = command.flowUuid
                        activity.taskJob?.cancel()
                        activity.taskJob = activity.lifecycleScope.launch { activity.queryTask(flowUuid) }
                    }
                    command is BriviRenTaskCommand.Retry -> {
                        val taskId = command.taskId
                        activity.lifecycleScope.launch { activity.retryTask(taskId) }
                    }
                    command == BriviRenTaskCommand.StartPolling -> activity.startPolling()
                    // If pollingJob is null, nothing is cancelled.
                    command == BriviRenTaskCommand.StopPolling -> activity.pollingJob?.cancel()
                }
            }
        }
    }

    /**
     * Equality needs the other object to be both a FlowCollector and a FunctionAdapter with an
     * equal delegate. Bound method references are equal for the same receiver and function, so
     * collectors with the same activity and mode compare equal.
     */
    override fun equals(other: Any?): Boolean = other is FlowCollector<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * The mode selects the delegate the same way emit selects a branch: 0 gives render, 1 gives
     * handleEffect, and any other value gives handleCommand.
     */
    override fun getFunctionDelegate(): Function<*> =
        when (mode) {
            0 -> activity::render
            1 -> activity::handleEffect
            else -> activity::handleCommand
        }

    /**
     * The hash is taken from the same delegate as equals, so collectors that are equal hash the
     * same.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
