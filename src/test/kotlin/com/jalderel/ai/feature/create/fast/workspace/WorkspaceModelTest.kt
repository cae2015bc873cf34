/*
 * Plain JVM tests, with no Robolectric runner, that build workspace models from
 * FastAgentChatState. buildSnapshot groups assets into ordered sections with a status and error
 * routing. FastWorkspaceFeedbackBuilder turns a selected item into a chain of context layers.
 * FastWorkspaceClips reads clip payloads. ImageLayerBuilder and toStyleCard make the music and
 * style cards. The helpers build assets from raw JSON payload strings and messages from parts, so
 * each test states exactly the payload fields the code under test reads.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.agent.AgentPhase
import com.jalderel.ai.feature.create.fast.agent.FastAgentChatState
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole
import com.jalderel.ai.spec.fast.agent.FastUiMessage
import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The workspace model built from the chat state: the snapshot, the step cards and the feedback context. */
class WorkspaceModelTest {
    /**
     * The default createdAt is built from the version, so a newer version also carries a later
     * creation string.
     */
    private fun asset(id: String, type: String, payload: String?, version: Int? = 1, createdAt: String? = "2024-01-0$version") =
        FastWorkspaceAsset(id, type, "1", version, null, null, createdAt, payload?.let(::FastRawJson), FastRawJson("{}"))

    private fun message(id: String, role: FastMessageRole, vararg parts: FastMessagePart) =
        FastUiMessage(id, role, parts.toList(), null, null, FastRawJson("{}"))

    @Test
    fun snapshotKeepsTheNewestAssetPerKeyAndSortsSections() {
        // The two "style" assets share a key; the unknown type should yield no section.
        val state = FastAgentChatState(
            threadId = "t1",
            assets = listOf(
                asset("clips", "video_clips", """{"status":"running"}"""),
                asset("style", "style", """{"status":"failed"}""", version = 1),
                asset("style", "style", """{"status":"completed","title":"Noir"}""", version = 2),
                asset("misc", "unknown_kind", """{"status":"completed"}"""),
            ),
        )
        val snapshot = state.buildSnapshot()
        // Visual style sorts before shots even though the clips asset comes first, and the unknown
        // type is dropped.
        assertEquals(listOf(SectionKind.VISUAL_STYLE, SectionKind.SHOTS), snapshot.sections.map { it.kind })
        // "completed" maps to READY and "running" to RUNNING; READY for style shows that version 2
        // won over the failed version 1.
        assertEquals(listOf(GenerationStatus.READY, GenerationStatus.RUNNING), snapshot.sections.map { it.status })
        // The subtitle comes from the newest style asset's title.
        assertEquals("Noir", snapshot.sections.first().subtitle)
        assertNull(snapshot.music)
        assertFalse(snapshot.isLoading)
    }

    @Test
    fun loadErrorIsInitialOnlyWhileNothingRenders() {
        val failed = FastAgentChatState(threadId = "t1", assetsStatus = AgentPhase.ERROR, errorMessage = "boom")
        // With no assets rendered, the load error is the initial, full-screen error.
        assertEquals("boom", failed.buildSnapshot().initialErrorMessage)
        val withSection = failed.copy(assets = listOf(asset("style", "style", """{"visual_style":"Noir"}""")))
        assertNull(withSection.buildSnapshot().initialErrorMessage)
        // Once a section renders, the same error moves to the background slot.
        assertEquals("boom", withSection.buildSnapshot().backgroundErrorMessage)
    }

    @Test
    fun feedbackContextPutsTheSelectedShotFirstAndOnlyEarlierStagesAfter() {
        // The shot's grid image task failed, which should make it retryable.
        val storyboard = asset(
            "sb", "storyboard",
            """{"shots":[{"shot_id":"s1","frame":"https://cdn/f1.png","grid_image_task":{"status":"failed"}}]}""",
        )
        val clips = asset("vc", "video_clips", """{"clips":[{"phase_id":"p1","video_url":"https://cdn/c1.mp4"}]}""")
        // The padded thread id should come back trimmed as the serial number; the prompt text is
        // padded too.
        val state = FastAgentChatState(
            threadId = " t1 ",
            messages = listOf(message("m1", FastMessageRole.USER, FastMessagePart.Text("x", "  make it moody "))),
            assets = listOf(storyboard, clips),
        )
        // The target sits on the STORYBOARD stage with step id "step-9" and item "s1".
        val target = FastWorkspaceFeedbackTarget(StoryboardStage.STORYBOARD, "step-9", "Frames", "s1", 0)
        val identity = FastWorkspaceContentIdentity("sb", "s1", "1", SectionKind.SCENES, 0, 1, target)
        val context = FastWorkspaceFeedbackBuilder.createFeedbackContext(state, identity)!!
        assertEquals("t1", context.serialNo)
        assertEquals("step-9", context.stepId)
        // Level 0 is the selected shot and level 1 the single earlier layer.
        assertEquals(listOf(0, 1), context.contextChain.map { it.level })
        val current = context.contextChain[0]
        // The shot's content URL is its frame image.
        assertEquals("https://cdn/f1.png", current.contentUrl)
        // The frame's grid task failed, so the shot is retryable; the thread summary is merged in.
        assertTrue(current.contentSummaryJson.contains("\"retryable\":true"))
        assertTrue(current.contentSummaryJson.contains("\"thread\""))
        // Video clips come after the storyboard, so only the prompt layer precedes it.
        assertEquals("prompt", context.contextChain[1].contentType)
        assertTrue(context.contextChain[1].contentSummaryJson.contains("make it moody"))
        // A blank thread id yields no context at all.
        assertNull(FastWorkspaceFeedbackBuilder.createFeedbackContext(state.copy(threadId = "  "), identity))
    }

    @Test
    fun clipRulesForImageRefsRetryablePhasesAndTaskPlaceholders() {
        // p1's video URL points to a PNG, with uppercase extension and a query. p2 has a relative
        // URL and its own retryable false, but is listed in retryable_phase_ids. failed_tasks name
        // p1, which already has a clip, and p3, which has none.
        val payload = """{
            "retryable_phase_ids":["p2"],
            "clips":[
              {"phase_id":"p1","video":{"url":"https://cdn/a.PNG?v=2"},"status":"completed"},
              {"phase_id":"p2","video_url":"/v/b.mp4","retryable":false}
            ],
            "failed_tasks":[{"phase_id":"p1"},{"phase_id":"p3"}]
        }"""
        // The media origin ends with a slash while p2's path starts with one.
        val clips = FastWorkspaceClips.buildClipItems(
            asset("vc", "video_clips", payload).copy(mediaOrigin = "https://media.example/"),
            null,
        )
        // p3 is added from failed_tasks after the payload's clips, and p1 is not listed twice.
        assertEquals(listOf("p1", "p2", "p3"), clips.map { it.id })
        val imageClip = clips[0]
        assertNull(imageClip.videoUrl)
        // An image URL is not treated as video, even though the clip says "completed".
        assertEquals("non-playable", imageClip.status)
        assertEquals("https://cdn/a.PNG?v=2", imageClip.thumbnailUrl)
        // The image becomes the thumbnail instead.
        assertEquals(ThumbnailSourceType.SOURCE_IMAGE, imageClip.thumbnailSource)
        val listed = clips[1]
        // The origin and path join with a single slash.
        assertEquals("https://media.example/v/b.mp4", listed.videoUrl)
        // The retryable_phase_ids list wins over the clip's own false.
        assertTrue(listed.retryable)
        val placeholder = clips[2]
        // A task-only phase becomes a failed, retryable card with a placeholder thumbnail.
        assertEquals("failed", placeholder.status)
        assertTrue(placeholder.retryable)
        assertEquals(ThumbnailSourceType.PLACEHOLDER, placeholder.thumbnailSource)
    }

    @Test
    fun musicCardTakesConversationAudioOnlyBesideItsOwnAnalysis() {
        // A user's audio file part, with a padded URL and a title.
        val audio = FastMessagePart.File("f", "song.mp3", "audio/mpeg", " https://cdn/song.mp3 ", null, title = "Song")
        val messages = listOf(message("m1", FastMessageRole.USER, audio))
        val bare = FastAgentChatState(messages = messages, assets = listOf(asset("ma", "music_analysis", "{}")))
        // An empty analysis payload yields no card, even with audio in the conversation.
        assertNull(ImageLayerBuilder.musicAnalysisCard(bare))
        val analysed = bare.copy(assets = listOf(asset("ma", "music_analysis", """{"tempo_bpm":120,"beat_times":[0.5,1.0]}""")))
        val card = ImageLayerBuilder.musicAnalysisCard(analysed)!!
        // The URL is trimmed.
        assertEquals("https://cdn/song.mp3", card.contentUrl)
        assertEquals(JsonPrimitive("Song"), card.summary["trackTitle"])
        // beatCount counts the two beat times and is stored as a JSON number 2.0.
        assertEquals(JsonPrimitive(2.0), card.summary["beatCount"])
        // The step id joins a fixed prefix with the analysis asset's id.
        assertEquals("storyboard:music-analysis:ma", card.stepId)
    }

    @Test
    fun styleCardHonoursTheSelectedStyleOnlyWithGenreReadings() {
        // selected_styles picks "a", style_cards gives "a" a relative image, and visual_style is
        // the fallback name.
        val payload = """{"selected_styles":[{"id":"a","name":"Chosen"}],"style_cards":[{"id":"a","image_url":"img/a.png"}],"visual_style":"Fallback"}"""
        val withoutReadings = asset("st", "style", payload).copy(mediaOrigin = "https://media.example")
        // Without genre_readings the selection is ignored, so the name falls back and no image is
        // resolved.
        assertEquals("Fallback", withoutReadings.toStyleCard()!!.name)
        assertNull(withoutReadings.toStyleCard()!!.imageUrl)
        // Inserts a genre_readings array ahead of selected_styles; a single empty entry is enough.
        val withReadings = asset("st", "style", payload.replace("{\"selected", "{\"genre_readings\":[{}],\"selected"))
            .copy(mediaOrigin = "https://media.example")
        val card = withReadings.toStyleCard()!!
        assertEquals("Chosen", card.name)
        assertEquals("a", card.selectedStyleId)
        // The relative image joins an origin without a trailing slash by adding one.
        assertEquals("https://media.example/img/a.png", card.imageUrl)
        // A payload with none of these fields gives no card.
        assertNull(asset("st", "style", "{}").toStyleCard())
    }
}
