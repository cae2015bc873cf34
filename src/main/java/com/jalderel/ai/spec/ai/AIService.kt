/*
 * Declares the AI creation operations as suspending calls that return Result, plus two Flow
 * streams for task status and clip synthesis. The types chain into an MV pipeline: a MusicAnalysis
 * feeds planScenes, scenes feed planShots, shots feed storyboard frames, frames feed
 * synthesizeClips, and the resulting clips feed composeFinalVideo.
 */
package com.jalderel.ai.spec.ai

import kotlinx.coroutines.flow.Flow

/**
 * AI 创作接口。
 */
interface AIService {

    fun supportedCreateTypes(): List<CreateType>

    suspend fun uploadReferenceImage(bytes: ByteArray): Result<ReferenceImage>

    suspend fun analyzeMusic(musicId: String): Result<MusicAnalysis>

    suspend fun planScenes(
        musicAnalysis: MusicAnalysis,
        styleId: String,
        references: List<ReferenceImage>,
    ): Result<List<SceneCard>>

    fun observeTask(taskId: String): Flow<TaskStatus>

    suspend fun planShots(scenes: List<SceneCard>): Result<List<ShotCard>>

    suspend fun generateStoryboardFrames(shots: List<ShotCard>): Result<List<StoryboardFrame>>

    suspend fun regenerateStoryboardFrame(frameId: String): Result<StoryboardFrame>

    /**
     * Returns a stream rather than a Result, so per-clip progress, readiness and failure arrive as
     * ClipSynthesisEvent values.
     */
    fun synthesizeClips(frames: List<StoryboardFrame>): Flow<ClipSynthesisEvent>

    suspend fun regenerateClip(clipId: String): Result<VideoClip>

    suspend fun composeFinalVideo(clips: List<VideoClip>, styleId: String): Result<MvFinalVideo>

    suspend fun generateMaterials(segmentId: String, prompt: String): Result<OnbeatMaterial>

    suspend fun composeOnbeat(materialId: String, styleId: String): Result<OnbeatFinal>

    suspend fun matchMusic(videoId: String, tempo: Int? = null): Result<List<MusicSegment>>

    suspend fun getTemplates(category: String?): Result<List<Template>>

    suspend fun submit(request: CreateRequest): Result<SubmitResult>

    suspend fun cancelTask(taskId: String): Result<Unit>
}
