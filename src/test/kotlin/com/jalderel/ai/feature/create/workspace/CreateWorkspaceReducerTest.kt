/*
 * Feeds user intents to CreateWorkspaceReducer.reduce, which maps a state and an intent to a new
 * state plus side effects. The tests start from CreateWorkspaceStore's initial state. They cover
 * the MV submit guard, editing a preset scene for photo karaoke, and the login prompt on a photo
 * submit.
 */
package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.music.MusicItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CreateWorkspaceReducerTest {
    /**
     * The initial state has no song picked and, as the last test shows, yields the login prompt on
     * a photo submit.
     */
    private val start = CreateWorkspaceStore().state.value

    private fun reduce(state: CreateWorkspaceState, intent: CreateWorkspaceUserIntent) =
        CreateWorkspaceReducer.reduce(state, intent)

    @Test
    fun mvSubmitNeedsASongAndRunsOnceAtATime() {
        // Submitting with no song leaves the state as it was and emits only the pick-a-song
        // message.
        val noSong = reduce(start, CreateWorkspaceUserIntent.SubmitMv)
        assertEquals(start, noSong.state)
        assertEquals(listOf(CreateWorkspaceSideEffect.ShowMessageRes(R.string.mv_submit_pick_song_first)), noSong.sideEffects)

        val song = MusicItem("m1", "Song", "Singer", "https://cdn.example/m.mp3", 30_000L)
        // Picking the song passes null as the second argument.
        val withSong = reduce(start, CreateWorkspaceUserIntent.MusicPicked(song, null)).state
        val submitted = reduce(withSong, CreateWorkspaceUserIntent.SubmitMv)
        // A valid submit sets mvSubmitting and emits a single SubmitMv effect.
        assertTrue(submitted.state.mvSubmitting)
        assertEquals(listOf(CreateWorkspaceSideEffect.SubmitMv), submitted.sideEffects)
        // A second tap while the first submit runs is dropped without a message.
        val again = reduce(submitted.state, CreateWorkspaceUserIntent.SubmitMv)
        assertEquals(submitted.state, again.state)
        assertTrue(again.sideEffects.isEmpty())
    }

    @Test
    fun editedPresetSceneKeepsItsIdAndABlankDraftClearsTheScene() {
        val preset = BriviRenScene("studio", "Studio", "a studio", customFlag = false)
        // OpenEditScene on a preset opens the CUSTOM_SCENE dialog.
        val editing = reduce(start, CreateWorkspaceUserIntent.OpenEditScene(preset)).state
        assertEquals(PhotoDialogType.CUSTOM_SCENE, editing.briviRen.openDialog)
        // The draft is trimmed when applied. Applying "  a neon studio  " stores "a neon studio"
        // and keeps the preset's id, its name and a false customFlag.
        val typed = reduce(editing, CreateWorkspaceUserIntent.UpdateCustomSceneDraft("  a neon studio  ")).state
        val applied = reduce(typed, CreateWorkspaceUserIntent.ApplyCustomScene).state.briviRen
        assertEquals(BriviRenScene("studio", "Studio", "a neon studio", customFlag = false), applied.scene)
        assertEquals("studio", applied.selectedSceneId)

        // A draft made only of spaces trims to nothing, so applying it clears both the scene and
        // the selected scene id.
        val blank = reduce(reduce(typed, CreateWorkspaceUserIntent.UpdateCustomSceneDraft("   ")).state, CreateWorkspaceUserIntent.ApplyCustomScene)
        assertNull(blank.state.briviRen.scene)
        assertNull(blank.state.briviRen.selectedSceneId)
    }

    @Test
    fun photoSubmitAsksALoggedOutUserToLogIn() {
        // From the initial state, submitting stays false and the only effect is the photo login
        // prompt.
        val out = reduce(start, CreateWorkspaceUserIntent.SubmitPhoto)
        assertFalse(out.state.briviRen.submitting)
        assertEquals(listOf(CreateWorkspaceSideEffect.ShowPhotoLogin), out.sideEffects)
    }
}
