/*
 * Replays a fixed, timed script of an agent run as a Flow of StateMessage values. The order is
 * music-video settings, then plan, scenes, video segments, merge and a summary page. Nine messages
 * go out, spaced by delays that add up to 9100 ms. Each message carries only the parts it updates.
 * A step keeps its id across messages while its status moves from running to success. The script
 * lives entirely inside the flow builder, so nothing is shared between runs and every collection
 * replays it from the start.
 */
package com.jalderel.ai.adapter.agent.mock

import com.jalderel.ai.spec.agent.BaseStepMessage
import com.jalderel.ai.spec.agent.MusicInfo
import com.jalderel.ai.spec.agent.MvParams
import com.jalderel.ai.spec.agent.SceneImage
import com.jalderel.ai.spec.agent.StateMessage
import com.jalderel.ai.spec.agent.StepMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Holds no state; stream() is its only entry point and can be called any number of times.
 */
class MockAgentStreamAdapter {

    /**
     * Built with flow {}, so nothing runs until collection and each collector gets its own
     * sequence. Because the delay calls suspend, cancelling the collecting coroutine stops the
     * script at the next wait, and later steps are never sent.
     */
    fun stream(): Flow<StateMessage> = flow {
        // Each pause runs before its emission, so the first message arrives after 300 ms and the
        // last after the running total of 9100 ms.
        delay(300)
        // Opens with only the generation settings, before any step exists.
        emit(
            StateMessage(
                mvParams = MvParams(
                    aspectRatio = "9:16",
                    isAutoExecute = false,
                    openWatermark = true,
                    resolution = "720p",
                    enablePublic = true,
                ),
            ),
        )

        delay(500)
        // The plan step first appears as a Generic step with status running. The next message
        // reuses its id with a different StepMessage subtype.
        emit(
            StateMessage(
                steps = listOf(
                    StepMessage.Generic(
                        BaseStepMessage(
                            id = "step-plan-1",
                            status = "running",
                            taskName = "plan",
                            content = "Analyzing your music\u2026",
                        ),
                    ),
                ),
            ),
        )

        delay(1200)
        // Completes step-plan-1 by resending its id as a PlanStep with status success. The music
        // info is attached to the same message, so the track details arrive together with the
        // finished plan.
        emit(
            StateMessage(
                steps = listOf(
                    StepMessage.PlanStep(
                        base = BaseStepMessage(
                            id = "step-plan-1",
                            status = "success",
                            taskName = "plan",
                            content = "Music Analyzed",
                        ),
                    ),
                ),
                musicInfo = MusicInfo(
                    id = 1001,
                    artist = "Mock Artist",
                    title = "Neon Dream",
                    duration = 175.0,
                    coverImageUrl = "https://picsum.photos/seed/music1001/300/300",
                    beats = "0.51,1_1.31,2_2.01,3",
                ),
            ),
        )

        // sceneIds lists the same ids used as keys in the sceneImagesDict map sent alongside it.
        delay(800)
        // The scenes step starts as running, and every scene it lists also has taskStatus running.
        emit(
            StateMessage(
                steps = listOf(
                    StepMessage.ScenesStep(
                        base = BaseStepMessage(
                            id = "step-scenes-1",
                            status = "running",
                            taskName = "scenes",
                            content = "Generating Scenes\u2026",
                        ),
                        sceneIds = listOf("scene-1", "scene-2", "scene-3"),
                    ),
                ),
                sceneImagesDict = mapOf(
                    "scene-1" to SceneImage(
                        id = "scene-1",
                        taskStatus = "running",
                        imageUrl = "https://picsum.photos/seed/scene1/480/854",
                    ),
                    "scene-2" to SceneImage(
                        id = "scene-2",
                        taskStatus = "running",
                        imageUrl = "https://picsum.photos/seed/scene2/480/854",
                    ),
                    "scene-3" to SceneImage(
                        id = "scene-3",
                        taskStatus = "running",
                        imageUrl = "https://picsum.photos/seed/scene3/480/854",
                    ),
                ),
            ),
        )

        delay(1500)
        // Resends the whole scene map rather than only the changed entries. All three images now
        // have taskStatus success with unchanged URLs, and the scenes step moves to success in the
        // same message.
        emit(
            StateMessage(
                sceneImagesDict = mapOf(
                    "scene-1" to SceneImage(
                        id = "scene-1",
                        taskStatus = "success",
                        imageUrl = "https://picsum.photos/seed/scene1/480/854",
                    ),
                    "scene-2" to SceneImage(
                        id = "scene-2",
                        taskStatus = "success",
                        imageUrl = "https://picsum.photos/seed/scene2/480/854",
                    ),
                    "scene-3" to SceneImage(
                        id = "scene-3",
                        taskStatus = "success",
                        imageUrl = "https://picsum.photos/seed/scene3/480/854",
                    ),
                ),
                steps = listOf(
                    StepMessage.ScenesStep(
                        base = BaseStepMessage(
                            id = "step-scenes-1",
                            status = "success",
                            taskName = "scenes",
                            content = "Scenes Ready",
                        ),
                        sceneIds = listOf("scene-1", "scene-2", "scene-3"),
                    ),
                ),
            ),
        )

        delay(800)
        // Video segments are referenced only by id in videoIds; unlike the scenes phase, no
        // per-item map travels with them.
        emit(
            StateMessage(
                steps = listOf(
                    StepMessage.VideoSegmentsStep(
                        base = BaseStepMessage(
                            id = "step-video-1",
                            status = "running",
                            taskName = "video segments",
                            content = "Generating Video Clips\u2026",
                        ),
                        videoIds = listOf("vid-1", "vid-2", "vid-3"),
                    ),
                ),
            ),
        )

        delay(2000)
        // Keeps the same id and videoIds as the previous message; only status and content change.
        emit(
            StateMessage(
                steps = listOf(
                    StepMessage.VideoSegmentsStep(
                        base = BaseStepMessage(
                            id = "step-video-1",
                            status = "success",
                            taskName = "video segments",
                            content = "Video Clips Ready",
                        ),
                        videoIds = listOf("vid-1", "vid-2", "vid-3"),
                    ),
                ),
            ),
        )

        delay(1500)
        // The merge step is sent once, already in success state, with no running message before
        // it. It carries the final video, cover and thumbnail URLs.
        emit(
            StateMessage(
                steps = listOf(
                    StepMessage.MergeResultStep(
                        base = BaseStepMessage(
                            id = "step-merge-1",
                            status = "success",
                            taskName = "merge video segments",
                            content = "MV Ready!",
                        ),
                        videoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                        coverUrl = "https://picsum.photos/seed/final/480/854",
                        videoThumbUrl = "https://picsum.photos/seed/thumb/240/427",
                    ),
                ),
            ),
        )

        // This is the only emission with isStop = true, and the flow completes right after it.
        delay(500)
        // The summary step also appears only in success state and supplies the share page URL.
        emit(
            StateMessage(
                steps = listOf(
                    StepMessage.SummaryPageStep(
                        base = BaseStepMessage(
                            id = "step-summary-1",
                            status = "success",
                            taskName = "summary page",
                            content = "Share Your MV",
                        ),
                        sharePageUrl = "https://mv-share.example/mv/mock-share-page",
                    ),
                ),
                isStop = true,
            ),
        )
    }
}
