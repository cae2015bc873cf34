package com.jalderel.ai.feature.create.briviren

import com.jalderel.ai.feature.create.workspace.CreateWorkspaceState
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.spec.briviren.BriviRenCapabilities
import com.jalderel.ai.spec.briviren.BriviRenCreditPolicy
import com.jalderel.ai.spec.briviren.BriviRenDraftPolicy
import com.jalderel.ai.spec.briviren.BriviRenFeature
import com.jalderel.ai.spec.briviren.BriviRenLocalStore
import com.jalderel.ai.spec.briviren.BriviRenPendingCreate
import com.jalderel.ai.spec.briviren.BriviRenService
import com.jalderel.ai.spec.briviren.BriviRenSessionExt
import com.jalderel.ai.spec.briviren.BriviRenSessionRequest
import com.jalderel.ai.spec.briviren.BriviRenSessionResult
import com.jalderel.ai.spec.briviren.BriviRenTaskRequest

/**
 * Runs one Photo Karaoke create end to end; each failure returns Result.failure rather than
 * throwing.
 */
class BriviRenCreator(
    private val briviRen: BriviRenService,
    private val localStore: BriviRenLocalStore,
    private val uploader: BriviRenImageUploader,
    private val authorization: FastCreateAuthorizationService,
) {
    suspend fun create(state: CreateWorkspaceState): Result<FlowSuccess> {
        // If the capabilities lookup fails, this falls back to originalOnly instead of failing the
        // create.
        val capabilities = briviRen.getCapabilities()
            .getOrElse { BriviRenCapabilities.originalOnly }
        val draft = BriviRenDraftBuilder.buildDraft(state, capabilities)
            ?: return Result.failure(IllegalStateException("Photo Karaoke is missing music, photos, or a scene."))
        BriviRenDraftPolicy.validate(draft)?.let { return Result.failure(IllegalStateException(it)) }

        // No server quote is passed, so the cost comes from duration and generation mode alone.
        val cost = BriviRenCreditPolicy.preferServer(
            serverCost = null,
            durationSeconds = BriviRenDraftPolicy.durationSeconds(draft),
            generationMode = draft.generationMode,
        )
        // This runs before any upload, so too few credits never sends images.
        if (state.credits < cost) return Result.failure(InsufficientCredits(cost))

        val modelId = draft.generationMode.modelId
        val authorizationStatus = authorization.getStatus(modelId).getOrNull()
        // A failed status lookup gives null and skips the prompt; only a required, unauthorized
        // model asks for confirmation.
        if (authorizationStatus?.required == true && !authorizationStatus.authorized) {
            // A failed confirm call counts as declined.
            if (!authorization.confirm(modelId, sourceScreen = "AiAgent").getOrDefault(false)) {
                return Result.failure(IllegalStateException("Model authorization is required."))
            }
        }

        // Upload runs before the pending match because that match compares the uploaded URLs;
        // different URLs mean a fresh session.
        val imageUrls = uploader.uploadImages(draft.images).getOrElse { return Result.failure(it) }
        // Reuse the last failed create only when it was made for the same inputs
        val pending = localStore.loadLastPending()
            ?.takeIf { it.errorMessage?.isNotBlank() == true }
            ?.takeIf { saved ->
                saved.request.musicId == draft.musicId &&
                    saved.request.feature == draft.feature &&
                    saved.request.audioUrl == draft.audioUrl &&
                    saved.request.imageUrls == imageUrls &&
                    saved.request.scenePresetId == draft.scene.wirePresetId
            }
        // A reused failed create keeps its runId, so the retry carries the same run.
        val runId = pending?.request?.runId ?: BriviRenDraftPolicy.runId()

        // A matched pending create reuses its session instead of creating a new one.
        val session = pending?.let {
            BriviRenSessionResult(id = it.sessionId, flowUuid = it.flowUuid)
        } ?: run {
            // The chart range spans start to start plus duration, e.g. 12500 ms and 30 s give 12.5
            // to 42.5.
            val durationSeconds = BriviRenDraftPolicy.durationSeconds(draft)
            val promptText = BriviRenDraftPolicy.agentPrompt(draft)
            briviRen.createSession(
                BriviRenSessionRequest(
                    selectedMusicId = draft.musicId,
                    agentPrompt = promptText,
                    aspectRatio = draft.aspectRatio,
                    selectionStartMs = draft.selectionStartMs,
                    selectionEndMs = draft.selectionEndMs,
                    public = draft.enablePublic,
                    captionsEnabled = !draft.removeWatermark,
                    generationMode = draft.generationMode.resolution,
                    imageUrls = imageUrls,
                    briviRenExt = BriviRenSessionExt(
                        feature = draft.feature,
                        runId = runId,
                        firstImageUrl = imageUrls.firstOrNull(),
                        imageUrls = imageUrls,
                        secondImageUrl = imageUrls.getOrNull(1),
                        musicPublicUrl = draft.audioUrl,
                        presetId = draft.scene.wirePresetId,
                        themeText = draft.scene.prompt,
                        aspectRatio = draft.aspectRatio,
                        themeSource = draft.scene.promptSource,
                        regenerateChartStartSeconds = draft.selectionStartMs / 1000.0,
                        regenerateChartEndSeconds = draft.selectionStartMs / 1000.0 + durationSeconds,
                        recommendedScene = draft.scene.label,
                        generationModel = draft.generationMode,
                        outputChannel = draft.generationMode.resolution,
                    ),
                )
            ).getOrElse { return Result.failure(it) }
        }

        val durationSeconds = BriviRenDraftPolicy.durationSeconds(draft)
        // clientRequestId is the flowUuid, so a retry on a reused session sends the same value.
        val request = BriviRenTaskRequest(
            flowUuid = session.flowUuid,
            runId = runId,
            generationModel = draft.generationMode,
            feature = draft.feature,
            userId = draft.userId,
            musicId = draft.musicId,
            imageUrl1 = imageUrls.firstOrNull(),
            imageUrls = imageUrls,
            imageUrl2 = imageUrls.getOrNull(1),
            audioUrl = draft.audioUrl,
            regenerateSelectedSeconds = draft.selectionStartMs / 1000.0,
            durationSeconds = durationSeconds,
            scenePresetId = draft.scene.wirePresetId,
            themeText = draft.scene.prompt,
            themeSource = draft.scene.promptSource,
            aspectRatio = draft.aspectRatio,
            outputChannel = draft.generationMode.resolution,
            addWatermark = draft.removeWatermark,
            public = draft.enablePublic,
            clientRequestId = session.flowUuid,
        )

        // This is saved before createTask with no error message, so it is not reused unless the
        // failure branch rewrites it with one.
        localStore.savePending(BriviRenPendingCreate(session.flowUuid, session.id, request))
        // The title update result is ignored, so its failure does not stop the create.
        briviRen.updateSessionTitle(
            session.id,
            "${draft.feature.sessionTitlePrefix} · ${draft.musicName}",
        )

        // Record the error so a later create with the same inputs reuses this session and runId.
        val task = briviRen.createTask(request).getOrElse { error ->
            localStore.savePending(
                BriviRenPendingCreate(session.flowUuid, session.id, request, error.message)
            )
            return Result.failure(error)
        }

        // Pending state is cleared only after the task succeeds.
        localStore.clearLastPending()
        localStore.saveTask(
            task.copy(
                imageUrls = imageUrls,
                musicTitle = draft.musicName,
                musicArtist = draft.musicArtist,
                themeText = draft.scene.label,
                outputChannel = draft.generationMode.resolution,
                aspectRatio = draft.aspectRatio,
                sourceImageUrl = imageUrls.firstOrNull(),
                briviRenFeature = draft.feature,
                title = when (draft.feature) {
                    BriviRenFeature.SOLO -> "Solo Performance"
                    BriviRenFeature.DUET -> "Duet Performance"
                    BriviRenFeature.PET -> "Pet Karaoke"
                },
                durationLabel = BriviRenDraftPolicy.durationLabel(request.durationSeconds),
            )
        )
        // The session flowUuid doubles as the media id.
        return Result.success(FlowSuccess(mediaId = session.flowUuid))
    }
}
