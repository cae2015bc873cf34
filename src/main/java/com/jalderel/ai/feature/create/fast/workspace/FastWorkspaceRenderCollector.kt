/*
 * Collects flow values into a workspace host fragment and branches on dispatchKind. Kind 0 treats
 * each value as an agent session state and refreshes several things from it: feedback tracking,
 * the chat view, the storyboard, music playback and the final-asset preview. Any other kind treats
 * the value as a reference edit state. It moves the pinned target and shows one message for each
 * distinct outcome. Every step reads and writes the fragment's own fields, and several steps
 * force-unwrap the view binding, so emit expects the fragment's view to exist. Equality and hash
 * follow the fragment method that the kind stands for, so two collectors with the same fragment
 * and kind compare equal.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.final_.FastFinalAssetPhase
import com.jalderel.ai.spec.fast.final_.FastFinalAssetSelection
import com.jalderel.ai.spec.fast.music.MusicAnalysisFunctions
import com.jalderel.ai.spec.fast.waveform.AudioWaveformSource
import com.jalderel.ai.ui.widgets.music.MusicPlayer
import com.jalderel.ai.ui.widgets.music.MusicTrackUiState
import com.jalderel.ai.ui.widgets.music.MusicWidgetEvent
import com.jalderel.ai.ui.widgets.music.PlaybackSession
import com.jalderel.ai.ui.widgets.music.WaveformGenerationCoroutine
import com.jalderel.ai.ui.widgets.music.MusicTempoProvenanceKind
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatView
import com.jalderel.ai.ui.widgets.music.SourceKey
import com.jalderel.ai.ui.widgets.music.PlaybackStatus
import com.jalderel.ai.ui.widgets.music.MusicAnalysisStatus
import com.jalderel.ai.feature.create.fast.final_.FastFinalAssetRenderedPreview
import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionState
import app.dialog.Action
import app.dialog.ConfirmDialogs.showConfirm
import kotlin.jvm.internal.AdaptedFunctionReference
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FastWorkspaceRenderCollector(
    val fragment: FastWorkspaceHostFragment,
    val dispatchKind: Int,
) : FlowCollector<Any?>, FunctionAdapter {
    override suspend fun emit(value: Any?) {
        with(fragment) {
            when (dispatchKind) {
                0 -> {
                    // Unchecked cast: a value of any other type throws ClassCastException here.
                    val state = value as FastAgentSessionState
                    val feedback = feedbackController
                    if (feedback != null) {
                        // The serial comes from the thread id, so switching threads changes it and
                        // a re-emission for the same thread leaves it unchanged.
                        val nextSerial = FeedbackStateTracker.normalizeSerialNo(state.threadId)
                        // Only a change of serial resets feedback. Pending states and dismissed
                        // keys survive repeated states of the same thread.
                        if (feedback.serialNo != nextSerial) {
                            // The incremented generation is captured before the refresh launches,
                            // so that refresh carries the generation that was current when it
                            // started.
                            val nextGeneration = ++feedback.generation
                            feedback.job?.cancel()
                            feedback.job = null
                            feedback.serialNo = nextSerial
                            // Feedback is paused exactly when there is a serial. A null serial
                            // leaves it unpaused and launches no refresh.
                            feedback.paused = nextSerial != null
                            feedback.pendingStates.clear()
                            feedback.dismissedKeys.clear()
                            // Listeners are notified after the clears, so they see the emptied
                            // pending and dismissed collections.
                            feedback.onChanged()
                            nextSerial?.let {
                                feedback.job = feedback.scope.launch {
                                    feedback.refreshRemote(nextGeneration, it)
                                }
                            }
                        }
                    }
                    (binding!!.conversation as FastAgentChatView).bindState(state)
                    // One snapshot is built and reused for the storyboard, the attachments and the
                    // music track, so all three reflect the same state.
                    val snapshot = state.buildSnapshot()
                    (binding!!.storyboard as FastStoryboardWorkspaceView).render(snapshot)
                    // The assets of the first REFERENCE section become the pending attachments.
                    // With no such section, the list is emptied instead of keeping stale assets.
                    pendingAttachments = snapshot.sections.firstOrNull { section ->
                        section.kind == SectionKind.REFERENCE
                    }?.let { section ->
                        section.assets
                    } ?: emptyList()
                    val workspaceMusic = snapshot.music
                    // The details are stored even when there is no playback controller, because
                    // the track view below is bound from them either way.
                    musicTrackDetails = workspaceMusic
                    val track = workspaceMusic?.binding
                    val playbackController = musicTrackController
                    if (playbackController != null) {
                        // Losing the track clears the remembered segment and pauses, so playback
                        // never continues for a track the snapshot no longer holds.
                        if (track == null) {
                            musicSegmentState = null
                            playbackController.pausePlayback()
                        } else if (musicSegmentState != track) {
                            musicSegmentState = track
                            // A new binding never autoplays. Any earlier request to play once
                            // prepared is dropped.
                            playbackController.playWhenPrepared = false
                            // A blank or unresolved URL counts as no source, which disables
                            // playback for this track.
                            val source = MusicAnalysisFunctions.resolveSourceUrl(track.analysis, track.music)
                                ?.takeIf { !it.isBlank() }
                                ?.let { AudioWaveformSource(it, track.sourceIdentity) }
                            // The identity falls back to the source location when the track has no
                            // source identity. Two tracks with the same URL and no identity
                            // therefore share a key.
                            val sourceKey = source?.let { src ->
                                val fingerprintKey = playbackController.waveformService.fingerprint(src)
                                SourceKey(
                                    fingerprint = fingerprintKey,
                                    identity = track.sourceIdentity ?: src.location,
                                )
                            }
                            // The loaded session is reused when the key is unchanged and either
                            // there is no source or a player already exists. Two tracks without a
                            // source both have a null key and so also match.
                            if (playbackController.currentSession == sourceKey &&
                                (source == null || playbackController.player != null)
                            ) {
                                // Same source already loaded: only refresh the track metadata
                                val current = playbackController.mutableState.value
                                // A positive track duration wins; otherwise the current one is
                                // kept. For example, a track reporting 0.0 while the state holds
                                // 120.0 keeps 120.0.
                                val duration = track.music?.durationSeconds?.takeIf { it > 0.0 } ?: current.durationSeconds
                                playbackController.mutableState.value = current.copy(
                                    binding = track,
                                    waveformState = current.waveformState,
                                    currentTimeSeconds = current.currentTimeSeconds.coerceIn(0.0, duration.coerceAtLeast(0.0)),
                                    durationSeconds = duration,
                                )
                            } else {
                                // Each reload takes a fresh id from the counter. The listener, the
                                // waveform job and the prepare-failure check below all get this
                                // id, so results can be matched to the session that produced them.
                                val sessionId = playbackController.tokenCounter.incrementAndGet()
                                playbackController.playbackToken = sessionId
                                playbackController.currentSession = sourceKey
                                // The previous waveform job and player are stopped and cleared
                                // before the new session is installed, so at most one player is
                                // held at a time.
                                playbackController.playbackJob?.cancel()
                                playbackController.playbackJob = null
                                playbackController.player?.release()
                                playbackController.player = null
                                playbackController.playWhenPrepared = false
                                // The state is replaced rather than copied, so the position and
                                // waveform of the old source do not leak into the new one. Without
                                // a source, the content state is NONE and playback is DISABLED.
                                // With a source, they start as LOADING and PREPARING.
                                playbackController.mutableState.value = MusicTrackUiState(
                                    binding = track,
                                    generation = sessionId,
                                    sourceFingerprint = sourceKey?.fingerprint,
                                    waveformState = MusicTempoProvenanceKind.NONE,
                                    contentState = if (source != null) MusicAnalysisStatus.LOADING else MusicAnalysisStatus.NONE,
                                    playbackState = if (source != null) PlaybackStatus.PREPARING else PlaybackStatus.DISABLED,
                                    durationSeconds = track.music?.durationSeconds ?: 0.0,
                                )
                                if (source != null && sourceKey != null) {
                                    val listener = PlaybackSession(playbackController, sessionId, sourceKey)
                                    // A constructor failure is caught and reported as
                                    // PLAYER_CREATE_FAILED. The player then stays null and the
                                    // state drops to PAUSED.
                                    val created = runCatching {
                                        MusicPlayer(requireContext().applicationContext, listener)
                                    }
                                    if (created.exceptionOrNull() != null) {
                                        playbackController.dispatchEvent(MusicWidgetEvent.PLAYER_CREATE_FAILED)
                                    }
                                    val player = created.getOrNull()
                                    playbackController.player = player
                                    if (player == null) {
                                        playbackController.mutableState.update { it.copy(playbackState = PlaybackStatus.PAUSED) }
                                    } else {
                                        val prepared = runCatching { player.load(source.location) }
                                        // A load failure only updates state when this session is
                                        // still current, so a failure from a superseded source
                                        // cannot overwrite the newer session's status.
                                        if (prepared.exceptionOrNull() != null && playbackController.isCurrentSession(sessionId, sourceKey)) {
                                            playbackController.mutableState.update { it.copy(playbackState = PlaybackStatus.PAUSED) }
                                            playbackController.dispatchEvent(MusicWidgetEvent.PLAYER_PREPARE_FAILED)
                                        }
                                    }
                                    // Waveform generation is launched for any source, even when
                                    // player creation or loading failed. It is stored as the
                                    // playback job so the next reload cancels it.
                                    playbackController.playbackJob = playbackController.scope.launch {
                                        WaveformGenerationCoroutine(playbackController, source, sessionId, sourceKey).run()
                                    }
                                }
                            }
                        }
                    }
                    val trackView = (binding!!.storyboard as FastStoryboardWorkspaceView).musicTrackView
                    // Without a controller, the track view is bound with a default UI state, so it
                    // still shows the details but no playback progress.
                    trackView.bindTrack(musicTrackDetails, musicTrackController?.state?.value ?: MusicTrackUiState())
                    updateTabVisibility()
                    val threadId: String? = state.threadId
                    // Without a thread there is no final asset to show, so the section is hidden
                    // and any preview state is dropped.
                    if (threadId.isNullOrBlank()) {
                        (binding!!.storyboard as FastStoryboardWorkspaceView).hideFinalSection()
                        resetFinalPreview()
                    } else {
                        val targetReference = FastFinalAssetSelection.resolve(state.finalVersions, null)
                        when {
                            // Only a READY asset starts or keeps a preview. The other phases below
                            // show a status or hide the section, and each of them resets the
                            // preview.
                            targetReference != null && targetReference.phase == FastFinalAssetPhase.READY -> {
                                // The key joins the asset's identifying fields with colons, using
                                // empty strings for nulls and a hex hash for the URL. A changed
                                // URL therefore yields a new key without embedding the URL. For
                                // example, key k, asset a, version 3, no creation time, status
                                // done and no URL give "k:a:3::done:".
                                val readyKey = listOf(
                                    targetReference.key,
                                    targetReference.assetId,
                                    targetReference.version?.toString().orEmpty(),
                                    targetReference.createdAt.orEmpty(),
                                    targetReference.postProductionStatus.orEmpty(),
                                    targetReference.videoUrl?.hashCode()?.let { Integer.toHexString(it) }.orEmpty(),
                                ).joinToString(separator = ":")
                                val flowIndex = targetReference.flowIndex
                                val renderedPreview = targetReference.videoUrl?.let { videoUrl ->
                                    FastFinalAssetRenderedPreview(targetReference.assetId, videoUrl)
                                }
                                binding?.let { viewBinding ->
                                    val storyboardView = viewBinding.storyboard as FastStoryboardWorkspaceView
                                    // The key of the preview in progress or shown is taken in this
                                    // order: the pending render id, then the final request key,
                                    // then the shown version id.
                                    val currentKey = pendingRenderId ?: finalRequestKey ?: finalVersionId
                                    // A different READY asset clears both waiting flags and the
                                    // old preview before the new one is set up.
                                    if (currentKey != null && currentKey != readyKey) {
                                        awaitingWatermarkResult = false
                                        awaitingRenderResult = false
                                        resetFinalPreview()
                                    }
                                    // The preview for this key is already shown only when the
                                    // version id matches and both the request and the preview
                                    // fragment exist. In that case the section is simply shown
                                    // again.
                                    if (finalVersionId == readyKey &&
                                        finalRequest != null &&
                                        finalPreviewFragment() != null
                                    ) {
                                        storyboardView.showFinalSection()
                                    } else if (pendingRenderId != readyKey) {
                                        storyboardView.showFinalStatus(R.string.fast_final_source_loading, active = true)
                                        pendingRenderId = readyKey
                                        setFinalPreviewActive(true)
                                        // Cancelling the prior job keeps at most one load running.
                                        // Launching in the view lifecycle scope ties the load to
                                        // the view's lifetime.
                                        renderJob?.cancel()
                                        renderJob = viewLifecycleOwner.lifecycleScope.launch {
                                            // A missing flow index is passed as an empty string.
                                            loadFlow(readyKey, threadId, flowIndex.orEmpty(), renderedPreview)
                                        }
                                    }
                                }
                            }
                            // While rendering, an active waiting status is shown and no preview is
                            // kept. Nothing happens when the view binding is gone.
                            targetReference?.phase == FastFinalAssetPhase.RENDERING -> {
                                binding?.let {
                                    (it.storyboard as FastStoryboardWorkspaceView).showFinalStatus(R.string.onbeat_wait_for_data, active = true)
                                    resetFinalPreview()
                                }
                            }
                            // A failed asset shows an inactive error status in place of any
                            // preview.
                            targetReference?.phase == FastFinalAssetPhase.FAILED -> {
                                binding?.let {
                                    (it.storyboard as FastStoryboardWorkspaceView).showFinalStatus(R.string.fast_final_error, active = false)
                                    resetFinalPreview()
                                }
                            }
                            else -> {
                                (binding!!.storyboard as FastStoryboardWorkspaceView).hideFinalSection()
                                resetFinalPreview()
                            }
                        }
                    }
                }
                else -> {
                    // Unchecked cast, as in the other branch: a value of another type throws.
                    val editState = value as FastReferenceEditState
                    val targetId: String? = editState.targetId()
                    // The target counts as selected only when the state says so. An unselected
                    // target yields null, which unpins the previous one.
                    val selectedId = targetId?.takeIf { editState.isSelected }
                    // The pin moves only on change: the old target is unpinned and the new one
                    // pinned. The storyboard is then redrawn from the latest session state, and an
                    // open media preview dialog is refreshed.
                    if (activeThreadId != selectedId) {
                        activeThreadId?.let { sessionViewModel.setTargetPinned(it, false) }
                        selectedId?.let { sessionViewModel.setTargetPinned(it, true) }
                        activeThreadId = selectedId
                        (binding!!.storyboard as FastStoryboardWorkspaceView).newActivityView.visibility = android.view.View.GONE
                        (binding!!.storyboard as FastStoryboardWorkspaceView).render(sessionViewModel.state.value.buildSnapshot())
                        mediaPreviewDialog?.takeIf { it.view != null }?.updateContent()
                    }
                    // Each reportable outcome gets a key. States of any other kind, and a key
                    // equal to the one last handled, return from emit at this point. For example,
                    // success of operation op1 updated at t2 gives "succeeded:op1:t2", and a
                    // second emission of it is ignored. The pin changes above have already been
                    // applied by then.
                    val eventKey = when (editState) {
                        is FastReferenceSucceeded -> "succeeded:${editState.operation.operationId}:${editState.operation.updatedAt}"
                        is ReferenceConflict -> "conflict:${editState.operation.operationId}:${editState.operation.updatedAt}"
                        is WorkspaceFailedState -> "failed:${editState.targetRefId}:${editState.message}"
                        is FastReferencePaused -> "paused:${editState.operation.operationId}:${editState.message}"
                        else -> null
                    }?.takeIf { it != referenceEditEventKey } ?: return
                    // The key is recorded before the message is shown, so the same outcome is not
                    // shown twice.
                    referenceEditEventKey = eventKey
                    if (editState is FastReferenceSucceeded) {
                        sessionViewModel.apply {
                            // After a successful edit, the session reconnects only if it has a
                            // thread.
                            state.value.threadId?.let { reconnect() }
                        }
                        Toast.makeText(requireContext(), R.string.fast_workspace_reference_updated, Toast.LENGTH_SHORT).show()
                    } else if (editState is ReferenceConflict) {
                        Toast.makeText(requireContext(), R.string.fast_workspace_reference_conflict, Toast.LENGTH_SHORT).show()
                    } else if (editState is WorkspaceFailedState) {
                        Toast.makeText(
                            requireContext(),
                            editState.message,
                            Toast.LENGTH_SHORT,
                        ).show()
                    } else if (editState is FastReferencePaused) {
                        // A paused edit asks for confirmation. Its positive action runs a host
                        // action for this fragment.
                        showConfirm(
                            context = requireContext(),
                            title = getString(R.string.fast_workspace_reference_edit),
                            message = editState.message,
                            positive = Action(
                                label = getString(R.string.fast_workspace_reference_retry_status),
                                onClick = { FastWorkspaceHostAction(fragment, 4).invoke() },
                            ),
                        )
                    }
                }
            }
        }
    }

    // Equality follows the adapted fragment method, as for a method reference
    override fun equals(other: Any?): Boolean =
        if (other is FlowCollector<*> && other is FunctionAdapter) {
            // Adapted references compare receiver, owner, name and signature. Collectors are
            // therefore equal when they share a fragment and map to the same method, and never
            // across fragments.
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            // Any object that is not both a flow collector and a function adapter is unequal.
            false
        }

    /**
     * Kind 0 maps to render and any other kind to renderReferenceEditState, matching the two
     * branches of emit.
     */
    override fun getFunctionDelegate(): Function<*> = when (dispatchKind) {
        0 -> AdaptedFunctionReference(
            2,
            fragment,
            FastWorkspaceHostFragment::class.java,
            "render",
            "render(Lcom/jalderel/ai/feature/create/fast/agent/FastAgentSessionState;)V",
            4,
        )
        else -> AdaptedFunctionReference(
            2,
            fragment,
            FastWorkspaceHostFragment::class.java,
            "renderReferenceEditState",
            "renderReferenceEditState(Lcom/jalderel/ai/feature/create/fast/workspace/FastReferenceEditState;)V",
            4,
        )
    }

    /**
     * The hash comes from the same delegate as equals, so equal collectors always hash alike.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}

/**
 * The workspace snapshot on the storyboard: its load status and errors (an initial error before a
 * background one), then its sections; a section the snapshot no longer holds is hidden.
 */
internal fun FastStoryboardWorkspaceView.render(snapshot: FastStoryboardWorkspaceUiState) {
    renderStatus(snapshot.isLoading, snapshot.initialErrorMessage ?: snapshot.backgroundErrorMessage)
    // This loop only hides views for kinds missing from the snapshot. It never makes a view
    // visible.
    val kinds = snapshot.sections.map { it.kind }
    mapOf(SectionKind.REFERENCE to referenceImagesView, SectionKind.SCENES to scenesView, SectionKind.SHOTS to shotsView)
        .forEach { (kind, view) -> if (kind !in kinds) view.visibility = android.view.View.GONE }
    // Sections are rendered in snapshot order, each converted with the dance workspace setting.
    snapshot.sections.forEach { renderSection(it.toPresentation(danceWorkspace)) }
}
