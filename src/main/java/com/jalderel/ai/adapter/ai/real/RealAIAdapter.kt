/*
 * Turns a creation request into one agent-session call and reports only the resulting flow id,
 * while a second AIService handles every other AI operation. In submit, toAgentReq converts the
 * request and its key fields are logged. The API reply or any thrown exception is then folded into
 * a Result carrying an AppError, the outcome is logged, and the session is reduced to a
 * SubmitResult. The adapter keeps no state beyond its two constructor dependencies, so its methods
 * can be called in any order.
 */
package com.jalderel.ai.adapter.ai.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.dto.AgentSessionResultDto
import com.jalderel.ai.network.api.dto.CreateAgentReqDto
import com.jalderel.ai.spec.ai.AIService
import com.jalderel.ai.spec.ai.ClipSynthesisEvent
import com.jalderel.ai.spec.ai.MusicSegment
import com.jalderel.ai.spec.ai.MvFinalVideo
import com.jalderel.ai.spec.ai.OnbeatFinal
import com.jalderel.ai.spec.ai.OnbeatMaterial
import com.jalderel.ai.spec.ai.Template
import com.jalderel.ai.spec.ai.CreateRequest
import com.jalderel.ai.spec.ai.CreateType
import com.jalderel.ai.spec.ai.MusicAnalysis
import com.jalderel.ai.spec.ai.ReferenceImage
import com.jalderel.ai.spec.ai.SceneCard
import com.jalderel.ai.spec.ai.ShotCard
import com.jalderel.ai.spec.ai.StoryboardFrame
import com.jalderel.ai.spec.ai.SubmitResult
import com.jalderel.ai.spec.ai.VideoClip
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import java.io.IOException
import watermark.logging.EventTraceLogger

/**
 * AIService 实现：[submit] 通过 [AgentApi.createAiAgentSessions] 起会话，
 * 其余方法全部委托给 [fallback]。
 */
class RealAIAdapter(
    private val api: AgentApi,
    private val fallback: AIService,
) : AIService {

    // ── 核心：创作会话 ────────────────────────────────────────────────

    override suspend fun submit(request: CreateRequest): Result<SubmitResult> {
        // Conversion runs before logging so the log shows the DTO fields actually sent, not the
        // raw request.
        val dto: CreateAgentReqDto = request.toAgentReq()
        // 入参日志
        EventTraceLogger.log(
            "rest.request",
            mapOf(
                "endpoint" to "createAiAgentSessions",
                "type" to dto.type,
                "agentScheme" to dto.agentScheme,
                "agentVersion" to dto.agentVersion,
                "musicId" to dto.musicId,
                "aspectRatio" to dto.aspectRatio,
                "resolution" to dto.resolution,
                "openWatermark" to dto.openWatermark,
                "personaImgUrls" to dto.personaImgUrls,
                "personaConsistEnabled" to dto.personaConsistEnabled,
                "prompt" to dto.prompt,
            ),
        )
        // AppError 原样返回；IO 异常归为网络错误；其他异常归为未知错误
        val result: Result<AgentSessionResultDto> = try {
            // If this call throws, the isSuccess checks are skipped and the exception lands in the
            // catch clauses below.
            val resp = api.createAiAgentSessions(dto)
            if (resp.isSuccess) {
                val data = resp.data
                // A reply flagged successful but carrying no data still counts as a failure and is
                // reported as a server error, with the response code as text.
                if (data == null) {
                    Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                // A missing server message is replaced by "Request failed" so the error always has
                // text.
                Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            // This clause comes before the broader ones so an AppError raised by the API layer
            // keeps its own subtype and is not rewrapped as Unknown.
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            // Coroutine cancellation is an Exception subtype, so it is rethrown ahead of the
            // Exception clause. Otherwise a cancelled call would turn into an Unknown failure
            // instead of ending the coroutine.
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // A Result is either success or failure, so exactly one of this block and the next writes
        // a response log entry per call.
        result.onSuccess { session ->
            // 出参日志：成功起会话
            EventTraceLogger.log(
                "rest.response",
                mapOf(
                    "endpoint" to "createAiAgentSessions",
                    "ok" to true,
                    "flowUuid" to session.flowUuid,
                ),
            )
        }
        result.onFailure { e ->
            // 失败出参日志
            EventTraceLogger.log(
                "rest.response",
                mapOf(
                    "endpoint" to "createAiAgentSessions",
                    "ok" to false,
                    "error" to (e.message ?: "unknown"),
                ),
            )
        }
        // map leaves a failure untouched, so the caller receives the same AppError that was
        // logged.
        return result.map { session ->
            // 只回填 flowUuid，其余两项为 null。
            SubmitResult(session.flowUuid, null, null)
        }
    }

    // ── 委托给 fallback 的方法 ──────────────────────────

    override suspend fun uploadReferenceImage(bytes: ByteArray): Result<ReferenceImage> =
        fallback.uploadReferenceImage(bytes)

    /**
     * This method and every one below are pure pass-throughs: the fallback's Result, including any
     * failure, comes back unchanged, and nothing is logged for it.
     */
    override suspend fun analyzeMusic(musicId: String): Result<MusicAnalysis> =
        fallback.analyzeMusic(musicId)

    override suspend fun planScenes(
        musicAnalysis: MusicAnalysis,
        styleId: String,
        references: List<ReferenceImage>,
    ): Result<List<SceneCard>> = fallback.planScenes(musicAnalysis, styleId, references)

    override suspend fun planShots(scenes: List<SceneCard>): Result<List<ShotCard>> =
        fallback.planShots(scenes)

    /**
     * The list comes entirely from the fallback and is not derived from the request kinds that
     * toAgentReq converts.
     */
    override fun supportedCreateTypes(): List<CreateType> = fallback.supportedCreateTypes()

    override suspend fun composeOnbeat(materialId: String, styleId: String): Result<OnbeatFinal> =
        fallback.composeOnbeat(materialId, styleId)

    override suspend fun composeFinalVideo(
        clips: List<VideoClip>,
        styleId: String,
    ): Result<MvFinalVideo> = fallback.composeFinalVideo(clips, styleId)

    override suspend fun matchMusic(videoId: String, tempo: Int?): Result<List<MusicSegment>> =
        fallback.matchMusic(videoId, tempo)

    override fun synthesizeClips(frames: List<StoryboardFrame>): Flow<ClipSynthesisEvent> =
        fallback.synthesizeClips(frames)

    /**
     * The return type is inferred from the fallback's declaration of observeTask.
     */
    override fun observeTask(taskId: String) = fallback.observeTask(taskId)

    override suspend fun generateStoryboardFrames(
        shots: List<ShotCard>,
    ): Result<List<StoryboardFrame>> = fallback.generateStoryboardFrames(shots)

    override suspend fun generateMaterials(
        segmentId: String,
        prompt: String,
    ): Result<OnbeatMaterial> = fallback.generateMaterials(segmentId, prompt)

    override suspend fun regenerateClip(clipId: String): Result<VideoClip> =
        fallback.regenerateClip(clipId)

    override suspend fun regenerateStoryboardFrame(frameId: String): Result<StoryboardFrame> =
        fallback.regenerateStoryboardFrame(frameId)

    override suspend fun cancelTask(taskId: String): Result<Unit> = fallback.cancelTask(taskId)

    override suspend fun getTemplates(category: String?): Result<List<Template>> =
        fallback.getTemplates(category)
}

/** Maps a sub type label to the music fitting mode: 2 for story, 1 for singing, 0 otherwise. */
private fun fitMusicTypeOf(subType: String): Int =
    when (subType.trim().lowercase()) {
        "storytelling", "story" -> 2
        "singing" -> 1
        "abstract" -> 0
        else -> 0
    }

/**
 * Each request kind gets a fixed type code (MvAgent 0, Video2Music 1, MusicCover 2, Onbeat 3), and
 * agentScheme is always "v2". Fields a kind does not set keep the DTO defaults. Ids pass through
 * toLongOrNull, so a musicUrl of "abc" gives a null musicId rather than an error, while "12345"
 * gives 12345. For MvAgent, mode "Fast" selects agentVersion "v1", and subType " Story " trims to
 * "story", giving fitMusicType 2. An Onbeat request with a blank prompt and templateId "7" sends
 * prompt "Onbeat template 7" and effectsTypeId 7.
 */
fun CreateRequest.toAgentReq(): CreateAgentReqDto =
    when (this) {
        is CreateRequest.MvAgent -> CreateAgentReqDto(
            prompt = prompt,
            musicId = musicUrl.toLongOrNull(),
            rangStartMs = rangStartMs,
            rangEndMs = rangEndMs,
            aspectRatio = aspectRatio,
            openWatermark = !removeWatermark,
            isPublic = isPublic,
            resolution = resolution,
            personaImgUrls = characterImages,
            personaConsistEnabled = characterImages.isNotEmpty(),
            autoExecEnabled = auto,
            type = 0,
            fitMusicType = fitMusicTypeOf(subType),
            // "fast" mode runs on v1, every other mode on v2
            agentVersion = if (mode.lowercase() == "fast") "v1" else "v2",
            agentScheme = "v2",
        )

        is CreateRequest.MusicCover -> CreateAgentReqDto(
            prompt = prompt,
            musicId = musicUrl.toLongOrNull(),
            aspectRatio = aspectRatio,
            openWatermark = false,
            isPublic = isPublic,
            resolution = resolution,
            type = 2,
            agentScheme = "v2",
        )

        is CreateRequest.Video2Music -> CreateAgentReqDto(
            prompt = "Video to Music: $style",
            musicId = musicUrl?.toLongOrNull(),
            openWatermark = false,
            isPublic = isPublic,
            videoUrl = videoUrl,
            type = 1,
            agentScheme = "v2",
        )

        is CreateRequest.Onbeat -> CreateAgentReqDto(
            prompt = if (prompt.isBlank()) "Onbeat template $templateId" else prompt,
            musicId = musicId,
            aspectRatio = aspectRatio,
            openWatermark = !removeWatermark,
            isPublic = isPublic,
            resolution = resolution,
            personaImgUrls = imageUrls,
            autoExecEnabled = false,
            type = 3,
            effectsSliceDurationMs = 5000,
            effectsTypeId = templateId.toLongOrNull(),
            agentScheme = "v2",
        )
    }
