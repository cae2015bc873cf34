/*
 * Simulates the AI service with fixed, delayed results so the app's creation flows can run without
 * a real backend. The music-video path chains its outputs: a music analysis feeds scene planning,
 * scenes feed shots, shots feed storyboard frames, frames feed clip synthesis, and the clips feed
 * the final composition. Four mutable flags shared across calls inject failures. The failure code
 * is consumed by the next call that checks it, while the other three flags stay set until cleared.
 * Task progress and clip synthesis are reported as cold flows, so each collection replays the
 * whole simulated timeline from the start.
 */
package com.jalderel.ai.adapter.ai.mock

import com.jalderel.ai.spec.ai.AIService
import com.jalderel.ai.spec.ai.ClipSynthesisEvent
import com.jalderel.ai.spec.ai.CreateRequest
import com.jalderel.ai.spec.ai.CreateType
import com.jalderel.ai.spec.ai.MusicAnalysis
import com.jalderel.ai.spec.ai.MusicSegment
import com.jalderel.ai.spec.ai.MvFinalVideo
import com.jalderel.ai.spec.ai.OnbeatFinal
import com.jalderel.ai.spec.ai.OnbeatMaterial
import com.jalderel.ai.spec.ai.OnbeatMaterialStatus
import com.jalderel.ai.spec.ai.ReferenceImage
import com.jalderel.ai.spec.ai.SceneCard
import com.jalderel.ai.spec.ai.ShotCard
import com.jalderel.ai.spec.ai.StoryboardFrame
import com.jalderel.ai.spec.ai.StoryboardFrameStatus
import com.jalderel.ai.spec.ai.SubmitResult
import com.jalderel.ai.spec.ai.TaskStatus
import com.jalderel.ai.spec.ai.Template
import com.jalderel.ai.spec.ai.VideoClip
import com.jalderel.ai.spec.ai.VideoClipStatus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.util.UUID
import kotlin.random.Random

class MockAIAdapter : AIService {
    /**
     * Progress threshold for observeTask. The first scripted step at or above it fails instead of
     * running, and it is never reset here.
     */
    var mockFailAtProgress: Int? = null
    /**
     * One-shot error code that the next call to consumeInjectedError turns into a failure. submit,
     * regenerateClip, getTemplates and cancelTask do not check it.
     */
    var mockFailWithCode: String? = null
    /**
     * When true, observeTask emits Queued, waits 30 s and then fails, skipping all progress steps.
     */
    var mockQueueTimeout = false
    /**
     * Checked only by submit, and it stays set, so every later submit fails until it is cleared.
     */
    var mockContentBlock = false

    // Returns the injected failure once and clears it.
    private fun consumeInjectedError(): Throwable? {
        val code = mockFailWithCode ?: return null
        mockFailWithCode = null
        return Exception("$code: injected mock failure")
    }

    override suspend fun submit(request: CreateRequest): Result<SubmitResult> {
        // The delay runs before the content check, so blocked submissions also take 500 ms.
        delay(500)
        if (mockContentBlock) return Result.failure(Exception("AI_004: Content blocked"))
        return Result.success(
            SubmitResult(
                taskId = "mock_${UUID.randomUUID().toString().take(8)}",
                estimatedTime = 30,
                queuePosition = 1
            )
        )
    }

    override fun observeTask(taskId: String): Flow<TaskStatus> = flow {
        // Queued is emitted before any delay, so collectors see the task at once, even in the
        // timeout case.
        emit(TaskStatus.Queued(taskId, System.currentTimeMillis()))
        if (!mockQueueTimeout) {
            delay(2000)
        } else {
            delay(30000)
            emit(TaskStatus.Failed(taskId, "AI_002: Queue timeout", true))
            return@flow
        }
        // On the normal path the timeline is 2 s in the queue plus 2 s per step, about 14 s before
        // Completed.
        for (p in listOf(10, 30, 50, 70, 90, 100)) {
            val failAt = mockFailAtProgress
            // For example, a threshold of 40 gives Running at 10 and 30, then fails at 50. Any
            // value of 10 or less fails before any Running, and values above 100 never fail.
            if (failAt != null && p >= failAt) {
                emit(TaskStatus.Failed(taskId, "AI_003: Generation failed", true))
                return@flow
            }
            emit(TaskStatus.Running(taskId, p, "Generating... $p%"))
            delay(2000)
        }
        emit(
            TaskStatus.Completed(
                taskId,
                "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                "https://picsum.photos/seed/sample_thumb/640/360"
            )
        )
    }

    /**
     * Always succeeds and has no effect on a running observeTask flow.
     */
    override suspend fun cancelTask(taskId: String): Result<Unit> = Result.success(Unit)

    override suspend fun analyzeMusic(musicId: String): Result<MusicAnalysis> {
        delay(1500)
        // The injected error is checked after the delay, so failures take as long as successes.
        consumeInjectedError()?.let { return Result.failure(it) }
        return Result.success(
            MusicAnalysis(
                musicId = musicId,
                bpm = 120,
                key = "A Minor",
                mood = "Dreamy · Cinematic",
                energy = 0.72f,
                genre = "Pop",
                durationMs = 90_000L,
                keyPoints = listOf("0:12 · Hook starts", "0:36 · First drop", "1:08 · Bridge", "1:22 · Final hook loop")
            )
        )
    }

    override suspend fun planScenes(
        musicAnalysis: MusicAnalysis,
        styleId: String,
        references: List<ReferenceImage>
    ): Result<List<SceneCard>> {
        delay(1200)
        consumeInjectedError()?.let { return Result.failure(it) }
        // The result always has four scenes, because it maps over titles. titles must stay within
        // the four-entry mood list.
        val count = 4
        // Integer division of the fixed 90 000 ms analysis gives 22 500 ms per scene. Any
        // remainder is dropped, so the scene durations can sum to less than the music.
        val perScene = musicAnalysis.durationMs / count
        val titles = listOf(
            "Scene 1 · Intro" to "City night rooftop, neon reflection on wet ground, slow drift-in shot.",
            "Scene 2 · Verse" to "Subject wandering through alley, shallow depth-of-field, warm amber tone.",
            "Scene 3 · Chorus" to "Wide aerial over skyline, magenta glow, beat-synced cut.",
            "Scene 4 · Outro" to "Portrait close-up fade to silhouette as music descends."
        )
        return Result.success(
            titles.mapIndexed { i, (title, desc) ->
                SceneCard(
                    id = "scene_${musicAnalysis.musicId}_$i",
                    title = title,
                    description = desc,
                    thumbnailUrl = "https://picsum.photos/seed/scene$i/480/270",
                    durationMs = perScene,
                    mood = listOf("Intro", "Verse", "Chorus", "Outro")[i]
                )
            }
        )
    }

    /**
     * An empty scene list yields an empty list, and a single scene counts as both first and last,
     * so it gets one shot.
     */
    override suspend fun planShots(scenes: List<SceneCard>): Result<List<ShotCard>> {
        delay(1400)
        consumeInjectedError()?.let { return Result.failure(it) }
        val shotTypes = listOf("Slow zoom-in", "Handheld tracking", "Dolly in", "Aerial push", "Crane up")
        val shots = buildList {
            scenes.forEachIndexed { sceneIdx, scene ->
                val shotPerScene = if (sceneIdx == 0 || sceneIdx == scenes.lastIndex) 1 else 2
                // Each shot splits its scene evenly, so a 22 500 ms middle scene gives two 11 250
                // ms shots.
                val each = scene.durationMs / shotPerScene
                repeat(shotPerScene) { i ->
                    add(
                        ShotCard(
                            id = "${scene.id}_shot$i",
                            sceneId = scene.id,
                            title = "${scene.title} · Shot ${i + 1}",
                            cameraMovement = shotTypes[(sceneIdx + i) % shotTypes.size],
                            durationMs = each
                        )
                    )
                }
            }
        }
        return Result.success(shots)
    }

    override suspend fun generateStoryboardFrames(shots: List<ShotCard>): Result<List<StoryboardFrame>> {
        delay(1600)
        consumeInjectedError()?.let { return Result.failure(it) }
        // With the usual six shots, each frame gets a distinct caption. Longer lists wrap around
        // to the first tag.
        val moodTags = listOf("Rooftop · Wide", "Alley · Medium", "Portrait · Close-up", "Aerial · Skyline", "Tracking · Side", "Zoom · Beat drop")
        // shotId holds the shot id. regenerateStoryboardFrame gets it back by stripping "frame_".
        return Result.success(
            shots.mapIndexed { idx, shot ->
                StoryboardFrame(
                    id = "frame_${shot.id}",
                    shotId = shot.id,
                    thumbnailUrl = "https://picsum.photos/seed/sb$idx/640/360",
                    caption = moodTags[idx % moodTags.size],
                    status = StoryboardFrameStatus.READY,
                    index = idx + 1
                )
            }
        )
    }

    /**
     * Returns the same three templates with no delay and no injected failure, and the list does
     * not vary with category.
     */
    override suspend fun getTemplates(category: String?): Result<List<Template>> {
        return Result.success(
            listOf(
                Template("tpl_1", "Neon Glow", "https://picsum.photos/seed/tpl_neon/360/640", "effects"),
                Template("tpl_2", "Retro Wave", "https://picsum.photos/seed/tpl_retro/360/640", "effects"),
                Template("tpl_3", "Minimal", "https://picsum.photos/seed/tpl_minimal/360/640", "effects")
            )
        )
    }

    override suspend fun matchMusic(videoId: String, tempo: Int?): Result<List<MusicSegment>> {
        delay(1200)
        consumeInjectedError()?.let { return Result.failure(it) }
        // A null tempo falls back to 128 BPM.
        val bpmVal = tempo ?: 128
        // One beat interval, never shorter than 200 ms.
        val beatMs = (60_000L / bpmVal).coerceAtLeast(200L)
        // Four segments always cover 0 to 60 s in fixed 15 s windows, whatever the video.
        val segs = (0 until 4).map { i ->
            val startMs = i * 15_000L
            val endMs = startMs + 15_000L
            // Beat times start at the segment start and step by beatMs while below endMs. At 468
            // ms this gives 33 beats per segment, from startMs to startMs + 14 976.
            val beats = generateSequence(startMs, { prev -> prev + beatMs })
                .takeWhile({ cur -> cur < endMs })
                .toList()
            MusicSegment(
                id = "seg_${videoId}_$i",
                musicId = "music_$videoId",
                startMs = startMs,
                endMs = endMs,
                tempo = bpmVal,
                energy = 0.5f + (i * 0.12f),
                beats = beats
            )
        }
        return Result.success(segs)
    }

    override suspend fun regenerateStoryboardFrame(frameId: String): Result<StoryboardFrame> {
        delay(900)
        consumeInjectedError()?.let { return Result.failure(it) }
        return Result.success(
            StoryboardFrame(
                id = frameId,
                shotId = frameId.removePrefix("frame_"),
                thumbnailUrl = "https://picsum.photos/seed/${frameId}_${System.currentTimeMillis()}/640/360",
                caption = "Regenerated · ${UUID.randomUUID().toString().take(4)}",
                status = StoryboardFrameStatus.READY,
                index = null
            )
        )
    }

    override suspend fun composeOnbeat(materialId: String, styleId: String): Result<OnbeatFinal> {
        delay(2000)
        consumeInjectedError()?.let { return Result.failure(it) }
        return Result.success(
            OnbeatFinal(
                workId = "onbeat_${UUID.randomUUID().toString().take(8)}",
                videoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                thumbnailUrl = "https://picsum.photos/seed/${materialId}_${styleId}/360/640",
                durationMs = 30000L,
                resolution = "1080×1920",
                aspectRatio = "9:16"
            )
        )
    }

    override suspend fun generateMaterials(segmentId: String, prompt: String): Result<OnbeatMaterial> {
        delay(1500)
        consumeInjectedError()?.let { return Result.failure(it) }
        return Result.success(
            OnbeatMaterial(
                id = "mat_${segmentId}_${UUID.randomUUID().toString().take(4)}",
                segmentId = segmentId,
                visualUrl = "https://picsum.photos/seed/$segmentId/480/270",
                durationMs = 15_000L,
                status = OnbeatMaterialStatus.READY
            )
        )
    }

    override suspend fun uploadReferenceImage(bytes: ByteArray): Result<ReferenceImage> {
        delay(700)
        consumeInjectedError()?.let { return Result.failure(it) }
        // The id also seeds the image URL, so each upload gets its own stable picture.
        val id = "ref_${UUID.randomUUID().toString().take(8)}"
        return Result.success(
            ReferenceImage(
                id = id,
                url = "https://picsum.photos/seed/$id/480/480",
                uploadedAt = System.currentTimeMillis(),
                sizeBytes = bytes.size.toLong()
            )
        )
    }

    override suspend fun regenerateClip(clipId: String): Result<VideoClip> {
        delay(1200)
        // About 30% of calls fail, chosen at random after the delay. This method ignores the
        // injected error code.
        val fail = Random.nextInt(100) < 30
        if (fail) return Result.failure(Exception("AI_003: Regeneration failed, please retry"))
        return Result.success(
            VideoClip(
                id = clipId,
                frameId = clipId.removePrefix("clip_"),
                videoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                thumbnailUrl = "https://picsum.photos/seed/${clipId}/640/360",
                durationMs = 3000L,
                progress = 100,
                status = VideoClipStatus.READY
            )
        )
    }

    override fun synthesizeClips(frames: List<StoryboardFrame>): Flow<ClipSynthesisEvent> = flow {
        // Frames are processed one after another, each taking four 300 ms steps, so six frames
        // take about 7.2 s.
        for (frame in frames) {
            val clipId = "clip_${frame.id}"
            for (p in listOf(25, 50, 75, 100)) {
                delay(300)
                // Progress goes 25, 50 and 75 for each clip, and the 100 step is reported as
                // ClipReady instead of a progress event.
                if (p < 100) {
                    emit(ClipSynthesisEvent.Progress(clipId, p))
                } else {
                    emit(
                        ClipSynthesisEvent.ClipReady(
                            VideoClip(
                                id = clipId,
                                frameId = frame.id,
                                videoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                                thumbnailUrl = frame.thumbnailUrl,
                                durationMs = 3000L,
                                progress = 100,
                                status = VideoClipStatus.READY
                            )
                        )
                    )
                }
            }
        }
        // Completed is emitted even for an empty frame list, in which case it arrives immediately.
        emit(ClipSynthesisEvent.Completed)
    }

    override suspend fun composeFinalVideo(clips: List<VideoClip>, styleId: String): Result<MvFinalVideo> {
        delay(1400)
        consumeInjectedError()?.let { return Result.failure(it) }
        var totalDuration = 0L
        // The total is the sum of clip durations, so six synthesized 3000 ms clips give 18 000 ms,
        // and an empty list gives 0.
        for (clip in clips) {
            totalDuration += clip.durationMs
        }
        return Result.success(
            MvFinalVideo(
                id = "mv_final_${UUID.randomUUID().toString().take(8)}",
                videoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                thumbnailUrl = "https://picsum.photos/seed/final/720/1280",
                durationMs = totalDuration,
                resolution = "1080p",
                aspectRatio = "9:16"
            )
        )
    }

    /**
     * Lists the four create types this adapter reports as supported.
     */
    override fun supportedCreateTypes(): List<CreateType> =
        listOf(CreateType.MV_AGENT, CreateType.MUSIC_COVER, CreateType.VIDEO_TO_MUSIC, CreateType.ONBEAT)
}
