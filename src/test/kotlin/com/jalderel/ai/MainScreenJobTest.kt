package com.jalderel.ai

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import badge.InboxBadge
import com.google.firebase.messaging.RemoteMessage
import com.jalderel.ai.adapter.push.JalderelMessagingService
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.create.fast.creative.FastCreativeCarouselDialogFragment
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationActivity
import com.jalderel.ai.feature.create.musiccover.MusicCoverParamsActivity
import com.jalderel.ai.feature.create.mvagent.MvAgentActivity
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerBottomSheet
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateActivity
import com.jalderel.ai.feature.create.v2m.V2mParamsActivity
import com.jalderel.ai.feature.home.HomeFragment
import com.jalderel.ai.feature.inbox.InboxFragment
import com.jalderel.ai.ui.widgets.music.MusicPickerActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowPopupMenu

/** The joins at the main screen: the creative picker, the MV agent action, the inbox badge, the age gate and the fast guide. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MainScreenJobTest : AppJobTest() {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun clearBirthDate() = RuntimeEnvironment.getApplication().getSharedPreferences("age_gate_prefs", 0).also { it.edit().clear().commit() }

    /** Taps "+ New" and then the picker's card at [position]; returns the intent that the choice started. */
    private fun pick(activity: MainActivity, position: Int): Intent {
        activity.findViewById<View>(R.id.nav_create_new).performClick()
        idleUntil { (activity.supportFragmentManager.findFragmentByTag("fast_creative_picker") as? FastCreativeCarouselDialogFragment)?.binding != null }
        val list = (activity.supportFragmentManager.findFragmentByTag("fast_creative_picker") as FastCreativeCarouselDialogFragment).binding!!.options
        list.scrollToPosition(position)
        idleUntil { list.measure(1080, 1920); list.layout(0, 0, 1080, 1920); list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return nextStarted(activity)
    }

    @Test
    fun thePlusOpensTheCreativePickerAndEachOfItsFourOptionsOpensItsScreen() {
        val activity = start()
        // The cards are in the create tab's order: mv_agent, music_cover, v2m, onbeat.
        val screens = listOf(MvAgentActivity::class, MusicCoverParamsActivity::class, V2mParamsActivity::class, OnbeatTemplateActivity::class)
        screens.forEachIndexed { position, screen ->
            assertEquals(screen.java.name, pick(activity, position).component?.className)
            idleUntil { activity.supportFragmentManager.findFragmentByTag("fast_creative_picker") == null }
        }
    }

    @Test
    fun aRemixOnTheHomeFeedOpensTheMvAgentOnThatWork() {
        val activity = start()
        val home = activity.currentFragment as HomeFragment
        idleUntil { home.feedAdapter.itemCount > 0 }
        val mv = server.state.mvs.maxByOrNull { it.time }!!
        home.requireView().findViewById<View>(R.id.btn_remix).performClick()
        val remix = nextStarted(activity)
        assertEquals("com.jalderel.ai.ACTION_MV_AGENT_CREATE", remix.action)

        // The action resolves to the MV agent, which loads the work's song.
        val resolved = activity.packageManager.resolveActivity(remix, 0)!!.activityInfo
        assertEquals(MvAgentActivity::class.java.name, resolved.name)
        val agent = Robolectric.buildActivity(MvAgentActivity::class.java, remix).setup().get()
        val song = server.state.songs.first { it.id == mv.musicId }
        idleUntil { agent.mviStore.state.value.selectedMusic?.title == song.name }
    }

    @Test
    fun pushesOnTheHomeTabCountOnTheInboxItemUntilTheInboxShows() {
        InboxBadge.unreadCount.value = 0
        val activity = start()
        val inbox = activity.findViewById<TextView>(R.id.nav_inbox)
        val messaging = Robolectric.buildService(JalderelMessagingService::class.java).create().get()
        fun push() = messaging.onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("type", "notification").addData("title", "New work").build())

        push()
        push()
        idleUntil { inbox.text == "Inbox (2)" }

        inbox.performClick()
        idleUntil { activity.currentFragment is InboxFragment && inbox.text == "Inbox" }
        // While the inbox shows, a push refreshes it and raises no count.
        push()
        idleUntil { true }
        assertEquals("Inbox", inbox.text)
        assertEquals(0, InboxBadge.unreadCount.value)
    }

    @Test
    fun backDoesNotCloseTheAgeGate() {
        clearBirthDate()
        val first = start()
        val gate = first.supportFragmentManager.findFragmentByTag("age_gate") as DialogFragment
        (gate.dialog as DatePickerDialog).onBackPressed()
        idleUntil { true }
        assertTrue(first.supportFragmentManager.findFragmentByTag("age_gate") === gate)
        assertTrue(gate.dialog?.isShowing == true)
    }

    @Test
    fun theFirstStartAsksForTheBirthDateAndALaterStartDoesNot() {
        val prefs = clearBirthDate()
        val first = start()
        val gate = first.supportFragmentManager.findFragmentByTag("age_gate") as DialogFragment
        val picker = gate.dialog as DatePickerDialog
        picker.updateDate(2000, 4, 17)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { first.supportFragmentManager.findFragmentByTag("age_gate") == null }
        assertEquals(listOf(2000, 5, 17), listOf("birth_year", "birth_month", "birth_day").map { prefs.getInt(it, -1) })

        assertNull(start().supportFragmentManager.findFragmentByTag("age_gate"))
    }

    @Test
    fun theMvAgentScreenShowsTheGuideToASignedInUserAndClaimsItsSteps() {
        val user = signIn("gia@example.com")
        // The app's start refreshes a returning user's profile (credits); here the session came after the start.
        runBlocking { RefreshSessionJob(RuntimeEnvironment.getApplication() as JalderelApplication).run() }
        val activity = start()
        val agent = Robolectric.buildActivity(MvAgentActivity::class.java, pick(activity, 0)).setup().get()
        idleUntil { agent.fastGuideOverlay.visibility == View.VISIBLE }
        assertTrue(texts(agent.binding.root).contains("1/5"))

        // Step 1: a song from the music picker claims ADD_MUSIC on the server. The picker opens from the store's side effect
        // (its reducer runs off the main thread), so it is taken off the started screens once there; the for-result list
        // still holds the MV agent's own start, which a peek there would take when the side effect comes late.
        agent.binding.tvMusicName.performClick()
        val musicPicker = nextStarted(agent)
        assertEquals(MusicPickerActivity::class.java.name, musicPicker.component?.className)
        org.robolectric.Shadows.shadowOf(agent).receiveResult(
            musicPicker, Activity.RESULT_OK,
            Intent().putExtra("music_id", "42").putExtra("music_title", "Night Drive")
                .putExtra("music_url", server.baseUrl + "files/night.mp3").putExtra("music_duration", 30_000L),
        )
        idleUntil { "ADD_MUSIC" in user.claimedGuideSteps }

        // Step 2: a prompt typed into the field claims ENTER_PROMPT and the guide moves on to 3/5.
        agent.binding.promptEditor.editor.apply { performClick(); text!!.append("A night drive through neon rain") }
        idleUntil { "ENTER_PROMPT" in user.claimedGuideSteps && texts(agent.binding.root).contains("3/5") }

        // Steps 3 to 5: an aspect ratio (3/5), then a resolution (4/5), from their menus; then Create (5/5) claims CREATE_VIDEO,
        // ends the guide and opens the generation screen.
        for ((button, next) in listOf(agent.binding.aspectRatioButton to "4/5", agent.binding.resolutionButton to "5/5")) {
            button.performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            org.robolectric.Shadows.shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(1))
            idleUntil { texts(agent.binding.root).contains(next) }
        }
        agent.binding.btnCreate.performClick()
        idleUntil { "CREATE_VIDEO" in user.claimedGuideSteps && agent.fastGuideOverlay.visibility == View.GONE }
        assertEquals(MvAgentGenerationActivity::class.java.name, nextStarted(agent).component?.className)
        assertEquals(listOf("ADD_MUSIC", "ENTER_PROMPT", "CREATE_VIDEO"), user.claimedGuideSteps.toList())
    }

    /** Native graphics: the photo is a real PNG, which the sheet checks by decoding it before the upload. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoUploadedInTheCharacterSheetGoesWithTheMvAgentsFirstMessage() {
        signIn("cara@example.com")
        runBlocking { RefreshSessionJob(RuntimeEnvironment.getApplication() as JalderelApplication).run() }
        val agent = Robolectric.buildActivity(MvAgentActivity::class.java, pick(start(), 0)).setup().get()
        agent.binding.characterSlotA.performClick()
        idleUntil { agent.supportFragmentManager.findFragmentByTag(CharacterPickerBottomSheet.RESULT_KEY)?.view != null }
        val sheet = agent.supportFragmentManager.findFragmentByTag(CharacterPickerBottomSheet.RESULT_KEY) as CharacterPickerBottomSheet
        val grid = sheet.requireView().findViewById<RecyclerView>(R.id.rv_characters)
        val slots = { sheet.viewModel.stateFlow.value }
        fun card(position: Int): View {
            idleUntil { grid.measure(1080, 4000); grid.layout(0, 0, 1080, 4000); grid.childCount > 2 }
            return grid.getChildAt(position)
        }
        // The Upload card (the first) opens the system picker; its answer is a photo or, cancelled, none.
        fun upload(photo: Uri?) {
            card(0).performClick()
            org.robolectric.Shadows.shadowOf(agent).receiveResult(nextStarted(agent), if (photo == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, Intent().setData(photo))
        }
        val png = File(agent.cacheDir, "share-video/me.png").apply {
            parentFile!!.mkdirs()
            outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        upload(FileProvider.getUriForFile(agent, "com.jalderel.ai.fileprovider", png))
        // The photo went up to the stand-in and slot A holds its URL.
        idleUntil { slots().slotA.uploadedUri?.startsWith(server.baseUrl) == true }
        val url = slots().slotA.uploadedUri!!
        val upload = server.state.uploads.entries.single { server.state.fileUrl(it.key) == url }.value
        assertTrue(upload.bytes.contentEquals(png.readBytes()))
        // A cancelled pick changes nothing.
        val before = slots()
        upload(null)
        idleUntil { true }
        assertEquals(before, slots())

        // A preset fills slot B; Continue, a song, Create: the first chat message carries slot A's uploaded photo.
        card(2).performClick()
        sheet.requireView().findViewById<View>(R.id.btn_continue).performClick()
        idleUntil { agent.mviStore.state.value.characterSlotA.uploadedUri == url }
        agent.binding.tvMusicName.performClick()
        org.robolectric.Shadows.shadowOf(agent).receiveResult(
            nextStarted(agent), Activity.RESULT_OK,
            Intent().putExtra("music_id", "42").putExtra("music_title", "Night Drive")
                .putExtra("music_url", server.baseUrl + "files/night.mp3").putExtra("music_duration", 30_000L),
        )
        idleUntil { agent.mviStore.state.value.selectedMusic != null }
        agent.binding.btnCreate.performClick()
        assertEquals(MvAgentGenerationActivity::class.java.name, nextStarted(agent).component?.className)
        idleUntil { server.state.threads.values.any { it.messages.isNotEmpty() } }
        val parts = server.state.threads.values.single().messages.first()["parts"].toString()
        assertTrue(parts, parts.contains("\"url\":\"$url\"") && parts.contains("reference1"))
    }
}
