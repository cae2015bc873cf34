/*
 * Follows an Onbeat generation from the app's start into OnbeatParamsActivity, against the stub
 * server's state. openGeneration walks the create tab, template list, effect input and music
 * picker. It checks the session that gets submitted and returns the generation screen built from
 * the next started intent. The tests then follow the agent thread, keyed by the intent's
 * flow_uuid, through music matching, materials and post-production, or send a chat message.
 * Fragments are found by walking every fragment manager for one whose view exists.
 */
package com.jalderel.ai.feature.create.onbeat.params

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.chat.items.UserItem
import app.quadavik.ui.SuccessState
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.create.CreateHomeFragment
import com.jalderel.ai.feature.create.onbeat.effectinput.OnbeatEffectInputActivity
import com.jalderel.ai.feature.create.onbeat.generation.OnbeatChatFragment
import com.jalderel.ai.feature.create.onbeat.generation.stages.GenerateMaterialsFragment
import com.jalderel.ai.feature.create.onbeat.generation.stages.MusicMatchingFragment
import com.jalderel.ai.feature.create.onbeat.generation.stages.OnbeatPostProdFragment
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateActivity
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateHolder
import com.jalderel.ai.feature.create.workspace.CreateMode
import com.jalderel.ai.feature.create.workspace.WorkspaceViewHolder
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.music.MusicPickerActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** Generating: the screen the effect input opens runs the effects agent on the submitted session, through its stages. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OnbeatParamsActivityTest : AppJobTest() {
    /**
     * Flattens the fragment tree depth-first, listing each fragment before the fragments of its
     * child manager. This way stage fragments nested in containers are found too.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
    /**
     * Returns the first fragment of type T that currently has a view, skipping instances that are
     * added but have no view.
     */
    private inline fun <reified T : Fragment> OnbeatParamsActivity.shown(): T? =
        fragments(supportFragmentManager).filterIsInstance<T>().firstOrNull { it.view != null }

    /** From the app's start: create tab, the Onbeat mode, its generate button, the first template's Create, a prompt and a song, Create. */
    private fun openGeneration(): OnbeatParamsActivity {
        signIn("ana@example.com")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_create).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val create = main.currentFragment as CreateHomeFragment
        // The mode list may not have bound the Onbeat card yet, so it is scrolled to and waited
        // for before its holder is cast and clicked.
        val onbeat = CreateMode.ordered.indexOf(CreateMode.ONBEAT)
        create.binding.rvModes.scrollToPosition(onbeat)
        idleUntil { create.binding.rvModes.findViewHolderForAdapterPosition(onbeat) != null }
        (create.binding.rvModes.findViewHolderForAdapterPosition(onbeat) as WorkspaceViewHolder).binding.modeCard.performClick()
        idleUntil { create.binding.btnOnbeatGenerate.isShown }
        create.binding.btnOnbeatGenerate.performClick()

        val templates = Robolectric.buildActivity(OnbeatTemplateActivity::class.java, nextStarted(main)).setup().get()
        // Looked up on each call because the first holder can change as the list rebinds. The
        // first tap selects the card, and Create is clicked only once its overlay shows.
        val card = { templates.binding.recyclerView.findViewHolderForAdapterPosition(0) as? OnbeatTemplateHolder }
        idleUntil { card() != null }
        card()!!.itemView.performClick()
        idleUntil { card()?.binding?.selectedOverlay?.isShown == true }
        card()!!.binding.ctaCreate.performClick()

        val input = Robolectric.buildActivity(OnbeatEffectInputActivity::class.java, nextStarted(templates)).setup().get()
        idleUntil { input.viewModel.uiState.value.selectedEffect != null }
        input.binding.promptInput.setText("neon city at night")
        input.binding.musicRow.performClick()
        // Taken off the started screens (a for-result pop leaves it there), so the next one taken is the generation screen.
        val pick = nextStarted(input)
        val picker = Robolectric.buildActivity(MusicPickerActivity::class.java, pick).setup().get()
        val song = server.state.songs.first()
        // Choosing a range on the first server song sets the picker's result. That result is then
        // fed back to the input as the answer to the pick request.
        picker.onRangeChanged(MusicItem(song.id.toString(), song.name, song.author, song.url, song.durationMs), null)
        shadowOf(input).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        input.binding.submitButton.performClick()
        // The submit must create exactly one session on the server, carrying the typed prompt and
        // the song's id as musicId.
        val generation = Robolectric.buildActivity(OnbeatParamsActivity::class.java, nextStarted(input)).setup().get()
        val session = server.state.sessions.values.single()
        assertEquals("neon city at night", session.params["prompt"])
        assertEquals(song.id.toString(), session.params["musicId"].toString())
        return generation
    }

    @Test
    fun aGenerationGoesThroughMusicMatchingAndMaterialsToItsFinalVideo() {
        val activity = openGeneration()
        // Both lambdas re-read the thread and the state on each call, so every wait sees the
        // latest values.
        val thread = { server.state.threads.getValue(activity.intent.getStringExtra("flow_uuid")!!) }
        val state = { activity.viewModel.uiState.value }
        idleUntil { state().segments is SuccessState }
        assertEquals("effects_agent", thread().kind)
        // The preview tab must show the music-matching stage, whose list is waited on until it
        // holds three segments.
        activity.binding.tabPreview.performClick()

        // Music matching: the three segments and the first one's clip in the player.
        idleUntil { activity.shown<MusicMatchingFragment>()?.binding?.rvSegments?.adapter?.itemCount == 3 }
        val matching = activity.shown<MusicMatchingFragment>()!!
        assertTrue(activity.binding.tabPreview.isSelected)
        assertEquals(server.state.placeholderVideo, activity.viewModel.player!!.currentMediaItem?.localConfiguration?.uri.toString())

        // Confirm: the materials stage, and one "continue" that runs the alignment only.
        matching.binding!!.btnConfirm.performClick()
        idleUntil { state().material is SuccessState && activity.shown<GenerateMaterialsFragment>() != null }
        // An extra second of looper time gives a duplicate continue the chance to be sent, so the
        // count of one is meaningful. The server's stage keys show that only materials generation
        // and alignment ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, activity.viewModel.messages.value.count { it is UserItem && it.text == "continue" })
        assertEquals(listOf("generate_materials", "calculate_alignment"), thread().stages.keys.toList())

        // Use: post-production, where the merge task is polled until the final video plays in the stage's player.
        activity.shown<GenerateMaterialsFragment>()!!.binding!!.btnUseVideo.performClick()
        // Reaching the final video involves polling the merge task, so this wait is given a
        // two-second duration and also waits for loading to end.
        idleUntil(Duration.ofSeconds(2)) { state().finalVideo is SuccessState && !activity.viewModel.loading.value }
        val post = activity.shown<OnbeatPostProdFragment>()!!
        // Post-production shares the activity's view model, and the player must hold the final
        // video's URL. Maximize must add a fragment tagged fullscreen.
        assertSame(activity.viewModel, post.viewModel)
        val finalUrl = (state().finalVideo as SuccessState).value.videoUrl
        assertEquals(finalUrl, activity.viewModel.player!!.currentMediaItem?.localConfiguration?.uri.toString())
        assertTrue("merge" in thread().stages)
        post.requireView().findViewById<View>(R.id.btnMaximize).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("fullscreen") != null)
    }

    @Test
    fun aChatMessageGoesToTheAgentAndShowsInTheChat() {
        val activity = openGeneration()
        val thread = { server.state.threads.getValue(activity.intent.getStringExtra("flow_uuid")!!) }
        idleUntil { activity.viewModel.uiState.value.segments is SuccessState }
        val chat = activity.shown<OnbeatChatFragment>()!!.binding!!.chatView
        chat.etInput.setText("make it faster")
        chat.btnInputSend.performClick()
        // The thread holds two messages before the chat, so waiting for four means two more have
        // landed, with the typed text at index 2. The text must then also appear in the chat's
        // message list.
        idleUntil { thread().messages.size == 4 }
        assertEquals("make it faster", thread().messages[2]["content"])
        idleUntil { "make it faster" in texts(chat.rvMessages) }
    }
}
