package com.jalderel.ai.spec.ai

import ca.Result
import kotlinx.coroutines.flow.Flow

/**
 * AI 创作接口。
 */
interface AIService {

    fun supportedCreateTypes(): List<CreateType>

    suspend fun uploadReferenceImage(bytes: ByteArray): Result<String>

    suspend fun analyzeMusic(musicId: String): Result<MusicAnalysis>

    suspend fun planScenes(
        musicAnalysis: MusicAnalysis,
        styleId: String,
        references: List<ReferenceImage>,
    ): Result<List<SceneCard>>

    fun observeTask(taskId: String): Flow<AITask>

    suspend fun planShots(scenes: List<SceneCard>): Result<List<ShotCard>>

    suspend fun generateStoryboardFrames(shots: List<ShotCard>): Result<List<StoryboardFrame>>

    suspend fun regenerateStoryboardFrame(frameId: String): Result<StoryboardFrame>

    /**
     * This is not a suspend function; per-clip progress and the final outcome arrive as events on
     * the returned Flow.
     */
    fun synthesizeClips(frames: List<StoryboardFrame>): Flow<ClipSynthesisEvent>

    suspend fun regenerateClip(clipId: String): Result<VideoClip>

    suspend fun composeFinalVideo(clips: List<VideoClip>, styleId: String): Result<String>

    suspend fun generateMaterials(segmentId: String, prompt: String): Result<AITask>

    suspend fun composeOnbeat(materialId: String, styleId: String): Result<AITask>

    /**
     * Implementations inherit this null default for tempo, since Kotlin forbids overrides from
     * redeclaring default values.
     */
    suspend fun matchMusic(videoId: String, tempo: Int? = null): Result<AITask>

    suspend fun getTemplates(category: String?): Result<List<String>>

    suspend fun submit(request: CreateRequest): Result<AITask>

    suspend fun cancelTask(taskId: String): Result<Unit>
}
