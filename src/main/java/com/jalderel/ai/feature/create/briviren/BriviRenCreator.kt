/*
 * Turns the create workspace state into a karaoke video task by building and checking a draft,
 * uploading its images, then opening or reusing a session before submitting the task. A pending
 * record is saved before the task call and saved again with the error if the call fails. A later
 * run with the same inputs can then reuse that session, run id and idempotency key. On success the
 * pending record is cleared and the task is stored with display fields.
 */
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

class BriviRenCreator(
    private val briviRen: BriviRenService,
    private val localStore: BriviRenLocalStore,
    private val uploader: BriviRenImageUploader,
    private val authorization: FastCreateAuthorizationService,
) {
    /**
     * Each early return yields a failure Result, and nothing after it runs; a session is only
     * touched once every check and the upload succeed.
     */
    suspend fun create(state: CreateWorkspaceState): Result<FlowSuccess> {
        // If capabilities cannot be fetched, the draft is built against the fallback capabilities
        // rather than failing.
        val capabilities = briviRen.getCapabilities()
            .getOrElse { BriviRenCapabilities.originalOnly }
        val draft = BriviRenDraftBuilder.buildDraft(state, capabilities)
            ?: return Result.failure(IllegalStateException("Photo Karaoke is missing music, photos, or a scene."))
        // A non-null message from validate rejects the draft and becomes the error text.
        BriviRenDraftPolicy.validate(draft)?.let { return Result.failure(IllegalStateException(it)) }

        // No server estimate is passed, so the policy has only the draft's duration and generation
        // mode to work from.
        val cost = BriviRenCreditPolicy.preferServer(
            estimatedCredits = null,
            durationSeconds = BriviRenDraftPolicy.durationSeconds(draft),
            mode = draft.generationMode,
        )
        // For example, 10 credits against a cost of 12 fails with InsufficientCredits(12) before
        // anything is uploaded.
        if (state.credits < cost) return Result.failure(InsufficientCredits(cost))

        val modelId = draft.generationMode.modelId
        // A failed status lookup becomes null and skips the prompt; only a required, unauthorized
        // model asks for confirmation, and a failed confirm counts as a refusal.
        val authorizationStatus = authorization.getStatus(modelId).getOrNull()
        if (authorizationStatus?.required == true && !authorizationStatus.authorized) {
            if (!authorization.confirm(modelId, source = "AiAgent").getOrDefault(false)) {
                return Result.failure(IllegalStateException("Model authorization is required."))
            }
        }

        // Upload comes before the pending lookup because the saved request is matched on the
        // uploaded URLs.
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
        // Only saved records with a non-blank error qualify, so a record written before a task
        // call that never returned is not reused.
        val runId = pending?.request?.runId ?: BriviRenDraftPolicy.runId()

        // Reusing skips createSession; a new session ends the selection at start plus duration,
        // e.g. 12000 ms and 30 s give 12.0 and 42.0 seconds, and openWatermark is the inverse of
        // removeWatermark.
        val session = pending?.let {
            BriviRenSessionResult(id = it.sessionId, flowUuid = it.flowUuid)
        } ?: run {
            val durationSeconds = BriviRenDraftPolicy.durationSeconds(draft)
            val promptText = BriviRenDraftPolicy.agentPrompt(draft)
            briviRen.createSession(
                BriviRenSessionRequest(
                    musicId = draft.musicId,
                    prompt = promptText,
                    aspectRatio = draft.aspectRatio,
                    rangStartMs = draft.selectionStartMs,
                    rangEndMs = draft.selectionEndMs,
                    enablePublic = draft.enablePublic,
                    openWatermark = !draft.removeWatermark,
                    resolution = draft.generationMode.resolution,
                    personaImgUrls = imageUrls,
                    ext = BriviRenSessionExt(
                        feature = draft.feature,
                        runId = runId,
                        imageUrl = imageUrls.firstOrNull(),
                        imageUrls = imageUrls,
                        secondaryImageUrl = imageUrls.getOrNull(1),
                        audioUrl = draft.audioUrl,
                        scenePresetId = draft.scene.wirePresetId,
                        scenePrompt = draft.scene.prompt,
                        aspectRatio = draft.aspectRatio,
                        scenePromptSource = draft.scene.promptSource,
                        selectionStartSeconds = draft.selectionStartMs / 1000.0,
                        selectionEndSeconds = draft.selectionStartMs / 1000.0 + durationSeconds,
                        sceneLabel = draft.scene.label,
                        generationMode = draft.generationMode,
                        resolution = draft.generationMode.resolution,
                    ),
                )
            ).getOrElse { return Result.failure(it) }
        }

        val durationSeconds = BriviRenDraftPolicy.durationSeconds(draft)
        // The idempotency key is the session flowUuid, so a retry on a reused session sends the
        // same key as the failed attempt.
        val request = BriviRenTaskRequest(
            flowUuid = session.flowUuid,
            runId = runId,
            generationMode = draft.generationMode,
            feature = draft.feature,
            userId = draft.userId,
            musicId = draft.musicId,
            imageUrl = imageUrls.firstOrNull(),
            imageUrls = imageUrls,
            secondaryImageUrl = imageUrls.getOrNull(1),
            audioUrl = draft.audioUrl,
            audioStartSeconds = draft.selectionStartMs / 1000.0,
            durationSeconds = durationSeconds,
            scenePresetId = draft.scene.wirePresetId,
            scenePrompt = draft.scene.prompt,
            scenePromptSource = draft.scene.promptSource,
            aspectRatio = draft.aspectRatio,
            resolution = draft.generationMode.resolution,
            removeWatermark = draft.removeWatermark,
            enablePublic = draft.enablePublic,
            idempotencyKey = session.flowUuid,
        )

        // Saved without an error message, so this record alone is not eligible for reuse; the
        // title update's result is not checked.
        localStore.savePending(BriviRenPendingCreate(session.flowUuid, session.id, request))
        briviRen.updateSessionTitle(
            session.id,
            "${draft.feature.sessionTitlePrefix} · ${draft.musicName}",
        )

        // A null error message leaves the re-saved record ineligible for reuse.
        val task = briviRen.createTask(request).getOrElse { error ->
            localStore.savePending(
                BriviRenPendingCreate(session.flowUuid, session.id, request, error.message)
            )
            return Result.failure(error)
        }

        // Pending state is cleared only once a task exists; the stored task gets display fields
        // from the draft.
        localStore.clearLastPending()
        localStore.saveTask(
            task.copy(
                imageUrls = imageUrls,
                musicName = draft.musicName,
                musicArtist = draft.musicArtist,
                sceneLabel = draft.scene.label,
                resolutionLabel = draft.generationMode.resolution,
                aspectRatio = draft.aspectRatio,
                coverUrl = imageUrls.firstOrNull(),
                feature = draft.feature,
                title = when (draft.feature) {
                    // The when has no else branch, so each new feature needs a title here.
                    BriviRenFeature.SOLO -> "Solo Performance"
                    BriviRenFeature.DUET -> "Duet Performance"
                    BriviRenFeature.PET -> "Pet Karaoke"
                },
                durationLabel = BriviRenDraftPolicy.durationLabel(request.durationSeconds),
            )
        )
        // The session flowUuid identifies the created task.
        return Result.success(FlowSuccess(flowUuid = session.flowUuid))
    }
}
