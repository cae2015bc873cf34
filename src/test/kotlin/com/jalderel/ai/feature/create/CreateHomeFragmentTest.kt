/*
 * Drives the Create tab inside MainActivity under Robolectric with native graphics, using the Koin
 * setup and server state from AppJobTest. Tests reach screens as a user would, through clicks,
 * fragment results, popup rows and dialogs. They answer image pickers with real PNG files, then
 * wait with idleUntil until the workspace store's state or the server state shows the result.
 * Helpers share the common steps: opening the tab, laying out a RecyclerView so its rows exist,
 * picking the first trending song, and opening the MV agent's character sheet. Assertions check
 * the submitted server params, the next started activity and saved pending actions or preferences.
 */
package com.jalderel.ai.feature.create

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.create.briviren.BriviRenTaskActivity
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationActivity
import com.jalderel.ai.feature.create.mvagent.MvAgentActivity
import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.MvAgentSideEffect
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerBottomSheet
import com.jalderel.ai.feature.create.mvagent.character.FastReferenceAssetPickerDialogFragment
import com.jalderel.ai.feature.create.v2m.V2mParamsActivity
import com.jalderel.ai.feature.create.workspace.CreateMode
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceUserIntent
import com.jalderel.ai.feature.create.workspace.photo.BriviRenSceneDialogFragment
import com.jalderel.ai.spec.auth.LoginPendingAction
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.spec.fast.create.FastCreateModelCatalog
import com.jalderel.ai.spec.fast.reference.FastReferenceAsset
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.stub.StubSong
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.music.MusicPickerFragment
import com.jalderel.ai.ui.widgets.music.TimeRange
import com.jalderel.ai.util.session.ProfileSyncer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.experimental.LazyApplication

/** The create tab as MainActivity shows it, on the app's own Koin and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateHomeFragmentTest : AppJobTest() {
    /**
     * Returns the activity together with the fragment it shows, since tests need both.
     */
    private fun openCreateTab(): Pair<MainActivity, CreateHomeFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.nav_create).performClick()
        // Idling the main looper lets the tab switch's fragment transaction complete before
        // currentFragment is read.
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.currentFragment as CreateHomeFragment
    }

    @Test
    fun aPickedCreateCardOpensItsScreen() {
        val (activity, fragment) = openCreateTab()
        // Posting the picker's result directly stands in for tapping a card: the option id "v2m"
        // must open the V2M params screen.
        fragment.childFragmentManager.setFragmentResult("fast_creative_picker_result", bundleOf("fast_creative_option_id" to "v2m"))
        assertEquals(V2mParamsActivity::class.java.name, nextStarted(activity).component?.className)
    }

    @Test
    fun submittingAnMvWhileLoggedOutKeepsTheSubmitAndOpensLogin() {
        val (activity, fragment) = openCreateTab()
        // The pending action store outlives a single test, so any leftover action is consumed
        // first; the final peek then reflects only this submit.
        LoginPendingActionStore.consume()
        // Signed out, a picked song still comes back with its length and a range over it.
        val song = pickFirstTrendingSong(fragment)
        // The song's length and a non-empty trim range are both set even while signed out.
        assertEquals(song.durationMs, fragment.workspaceStore.state.value.music!!.durationMs)
        assertTrue(fragment.workspaceStore.state.value.musicTrimRange!!.endMs > 0)
        fragment.binding.mvComposer.etMvPrompt.setSerializedPrompt("city lights at night")
        fragment.binding.mvComposer.mvSendWrap.performClick()
        // The submit is held back and LoginActivity is requested through the login action instead.
        assertEquals("com.jalderel.ai.ACTION_LOGIN", nextStarted(activity).action)
        idleUntil { !fragment.workspaceStore.state.value.mvSubmitting }
        // The interrupted submit is saved so it can complete after login.
        assertTrue(LoginPendingActionStore.peek() is LoginPendingAction.CompleteMvSubmit)
    }

    @Test
    fun aPhotoKaraokeSubmitUploadsThePhotoAndOpensTheTaskScreenOnItsFlow() {
        val (activity, fragment) = openCreateTab()
        // Credits are granted to the signed-in user on the server and also set in the session, so
        // the submit passes the credit check on both sides.
        server.state.grant(signIn("photo@example.com"), 1_000, "test")
        GlobalContext.get().get<SessionService>().setCredits(1_000)
        // A function rather than a value, so each call reads the store's current state.
        val state = { fragment.workspaceStore.state.value }
        fragment.workspaceStore.send(CreateWorkspaceUserIntent.SelectMode(CreateMode.PHOTO_KARAOKE))
        // The song and a 0 to 15 range are set through the fragment's range callback, skipping the
        // music picker.
        fragment.onRangeChanged(MusicItem("7", "Night Drive", "Band", server.baseUrl + "files/song.mp3", 60_000), TimeRange(0, 15))
        idleUntil { state().isLoggedIn && state().music != null && state().activeMode == CreateMode.PHOTO_KARAOKE }

        // The add button's menu: upload a photo, answered by the picker with a 600x800 PNG.
        fragment.binding.photoComposer.btnAddImage.performClick()
        idleUntil { shadowOf(activity.application).latestPopupWindow != null }
        (shadowOf(activity.application).latestPopupWindow.contentView as ViewGroup).getChildAt(0).performClick()
        val photo = File(activity.cacheDir, "me.png").apply {
            outputStream().use { Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The pending picker request is answered with the PNG's file Uri, as a picker would return
        // it.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // A remote URL on the first image shows that the upload has finished.
        idleUntil { state().briviRen.images.firstOrNull()?.remoteUrl != null }

        // The scene sheet: the first preset after "custom", then continue.
        fragment.binding.photoComposer.btnScene.performClick()
        idleUntil { fragment.childFragmentManager.findFragmentByTag("photo_scene")?.view != null }
        val sheet = fragment.childFragmentManager.findFragmentByTag("photo_scene") as BriviRenSceneDialogFragment
        val scenes = sheet.requireView().findViewById<RecyclerView>(R.id.rv_scenes)
        // Position 0 is the custom scene, so position 1 is the first preset.
        idleUntil { scenes.findViewHolderForAdapterPosition(1) != null }
        scenes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        sheet.requireView().findViewById<View>(R.id.btn_continue).performClick()
        idleUntil { state().briviRen.scene != null }

        fragment.binding.photoComposer.photoSendWrap.performClick()
        var started: Intent? = null
        try {
            // nextStartedActivity pops one intent per call, so each poll skips intents for other
            // screens and keeps the task screen's intent once it appears.
            idleUntil { shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == BriviRenTaskActivity::class.java.name }?.also { started = it } != null }
        } catch (e: AssertionError) {
            // On timeout, the rethrown error carries the photo karaoke state and the latest toast,
            // to show why no task screen opened.
            throw AssertionError("${state().briviRen} ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
        }
        // The task screen receives the flow UUID that the submit created.
        assertTrue(started!!.getStringExtra("flow_uuid")!!.isNotBlank())
    }

    /** Lays a list out on a phone-sized screen, so its rows exist as children. */
    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        // The AT_MOST height lets short lists take only their content height, up to 4000 pixels.
        layout(0, 0, 1080, measuredHeight)
    }

    /** The music chip opens the picker; the first trending song (listed without its length) is picked and confirmed. */
    /** The MV agent opened from the Create tab, with slot A's character sheet open and its cards laid out. */
    private fun openCharacterSheet(activity: MainActivity, fragment: CreateHomeFragment): Triple<MvAgentActivity, CharacterPickerBottomSheet, RecyclerView> {
        // The "mv_agent" option starts MvAgentActivity, which is then built from that started
        // intent.
        fragment.childFragmentManager.setFragmentResult("fast_creative_picker_result", bundleOf("fast_creative_option_id" to "mv_agent"))
        val agent = Robolectric.buildActivity(MvAgentActivity::class.java, nextStarted(activity)).setup().get()
        agent.binding.characterSlotA.performClick()
        // The character sheet is added under a tag equal to its RESULT_KEY.
        idleUntil { agent.supportFragmentManager.findFragmentByTag(CharacterPickerBottomSheet.RESULT_KEY)?.view != null }
        val sheet = agent.supportFragmentManager.findFragmentByTag(CharacterPickerBottomSheet.RESULT_KEY) as CharacterPickerBottomSheet
        val grid = sheet.requireView().findViewById<RecyclerView>(R.id.rv_characters)
        // The first two cards are upload and My assets, so waiting for more than two children also
        // waits for the character cards.
        idleUntil { laidOut(grid).childCount > 2 }
        return Triple(agent, sheet, grid)
    }

    private fun pickFirstTrendingSong(fragment: CreateHomeFragment): StubSong {
        fragment.binding.mvComposer.chipMusic.performClick()
        // The picker is looked up right after the click, so the cast throws if it is not attached
        // by then.
        val picker = fragment.childFragmentManager.findFragmentByTag("resident_music_picker") as MusicPickerFragment
        idleUntil { picker.view != null && laidOut(picker.binding.rvMusics).childCount > 0 }
        picker.binding.rvMusics.getChildAt(0).findViewById<View>(R.id.item_card).performClick()
        // Confirm becomes enabled only after a song card is picked.
        idleUntil { picker.binding.btnBottomConfirm.isEnabled }
        picker.binding.btnBottomConfirm.performClick()
        idleUntil { fragment.workspaceStore.state.value.music != null }
        // The picked item is matched back to the server's song by id; single fails the test unless
        // exactly one song matches.
        return server.state.songs.single { it.id.toString() == fragment.workspaceStore.state.value.music!!.id }
    }

    @Test
    fun aCreateTabSubmitInEachModeSendsItsModelAndThePickedSongsRange() {
        val (activity, fragment) = openCreateTab()
        val user = signIn("modes@example.com")
        // The credits come as the login sheet's profile refresh brings them (a 10 s clip costs 320: more than the sign-up bonus is granted).
        server.state.grant(user, 10_000, "test")
        // The profile refresh pulls the granted credits into the session, and getOrThrow fails the
        // test if it errors.
        runBlocking { GlobalContext.get().get<ProfileSyncer>().refreshProfile().getOrThrow() }
        // Membership is forced on in the session so that Custom is allowed.
        GlobalContext.get().get<SessionService>().setMembership(true) // Custom is for members: the test alone sets the plan paid.
        val state = { fragment.workspaceStore.state.value }
        val composer = fragment.binding.mvComposer
        // Credits must exceed the 10,000 granted, so the sign-up bonus has been added on top.
        idleUntil { state().isLoggedIn && state().isPremium && state().credits > 10_000 }
        assertEquals("Studio", composer.chipModel.text) // the default draft's mode
        // Each round submits one MV in the next mode, so after round n the server holds n + 1
        // sessions.
        listOf(MvAgentMode.FAST, MvAgentMode.STUDIO, MvAgentMode.CUSTOM).forEachIndexed { n, mode ->
            val song = pickFirstTrendingSong(fragment)
            assertEquals(song.durationMs, state().music!!.durationMs)
            val range = state().musicTrimRange!!
            assertTrue(range.endMs > range.startMs)

            // The model chip's menu, the mode's row; Custom opens the model sheet, where Wan2.7 is picked as the video model.
            composer.chipModel.performClick()
            idleUntil { shadowOf(activity.application).latestPopupWindow?.isShowing == true }
            (shadowOf(activity.application).latestPopupWindow.contentView as ViewGroup).getChildAt(MvAgentMode.values().indexOf(mode)).performClick()
            if (mode == MvAgentMode.CUSTOM) {
                idleUntil { fragment.childFragmentManager.findFragmentByTag("create_custom_models")?.view != null }
                val sheet = fragment.childFragmentManager.findFragmentByTag("create_custom_models")!!.requireView()
                sheet.findViewById<View>(R.id.row_video_model).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                // The video model list offers the catalog's models in catalog order, so the row to
                // click is the index of the model with id 104.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(FastCreateModelCatalog.videoModels.indexOfFirst { it.id == 104 })
                sheet.findViewById<View>(R.id.btn_continue).performClick()
            }
            idleUntil { composer.chipModel.text == mode.label() }

            // The editor is clicked before typing, as a user would focus it.
            composer.etMvPrompt.editor.apply { performClick(); setText("city lights, take ${n + 1}") }
            // What is typed reads light on the composer's dark surface.
            assertEquals(activity.getColor(R.color.fast_white_100), composer.etMvPrompt.editor.currentTextColor)
            idleUntil { state().prompt.contains("city lights, take ${n + 1}") }
            composer.mvSendWrap.performClick()
            idleUntil { server.state.sessions.size == n + 1 }
            // The newest session, the one with the highest id, is the submit from this round.
            val sent = server.state.sessions.values.maxBy { it.id }.params
            // The mode goes to the server as the lowercase enum name, alongside the typed prompt.
            assertEquals(listOf(mode.name.lowercase(), "city lights, take ${n + 1}"), listOf(sent["agentModelStyle"], sent["prompt"]))
            // The song id and trim bounds are sent as strings, exactly as read before submitting.
            assertEquals(listOf(song.id, range.startMs, range.endMs).map { it.toString() }, listOf(sent["musicId"], sent["rangStartMs"], sent["rangEndMs"]))
            // In Custom, the picked video model 104 is sent together with the image model id 108,
            // which this test never picks.
            if (mode == MvAgentMode.CUSTOM) assertEquals(listOf("108", "104"), listOf(sent["imageModelId"], sent["videoModelId"]))
            // The submit ends as the generation screen opens and the draft's song and prompt are cleared for the next one.
            idleUntil { !state().mvSubmitting && state().music == null && state().prompt.isEmpty() }
            assertEquals(MvAgentGenerationActivity::class.java.name, nextStarted(activity).component?.className)
        }
    }

    @Test
    fun theMvAgentCharacterSheetTakesAnUploadAndAnImageFromMyAssets() {
        val (activity, fragment) = openCreateTab()
        val user = signIn("cast@example.com")
        // The user owns one image asset on the server before the sheet opens, so My assets has a
        // row to pick.
        val mine = server.state.addAsset(user, "IMAGE", "Hero", server.state.placeholderImage, "AI_IMAGE_GENERATOR_RESULT", null)
        val (agent, sheet, grid) = openCharacterSheet(activity, fragment)

        // Upload (the first card): the image picker, answered with a photo, fills slot A with the photo's uploaded URL.
        grid.getChildAt(0).performClick()
        // A tiny PNG is enough, because only the upload and the resulting URL are checked.
        val photo = Uri.fromFile(File(agent.cacheDir, "me.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } })
        shadowOf(agent).receiveResult(shadowOf(agent).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        // Slot A counts as uploaded once its URI points at the server's base URL.
        idleUntil { sheet.viewModel.stateFlow.value.slotA.uploadedUri?.startsWith(server.baseUrl) == true }
        val uploaded = sheet.viewModel.stateFlow.value.slotA.uploadedUri

        // My assets (the second card): the picker loads the user's images as it opens; the pick fills slot B.
        laidOut(grid).getChildAt(1).performClick()
        idleUntil { sheet.childFragmentManager.findFragmentByTag("fast_reference_assets")?.view != null }
        val assets = sheet.childFragmentManager.findFragmentByTag("fast_reference_assets") as FastReferenceAssetPickerDialogFragment
        val list = assets.requireView().findViewById<RecyclerView>(R.id.rv_assets)
        idleUntil { laidOut(list).childCount > 0 }
        list.getChildAt(0).performClick()
        // Picking a My assets row fills slot B with the asset's existing URL, with no new upload.
        idleUntil { sheet.viewModel.stateFlow.value.slotB.uploadedUri == mine.url }
        sheet.requireView().findViewById<View>(R.id.btn_continue).performClick()
        // Continue copies the sheet's slots into the agent's store; slot A keeps the URL uploaded
        // earlier.
        idleUntil { agent.mviStore.state.value.characterSlotB.uploadedUri == mine.url }
        assertEquals(uploaded, agent.mviStore.state.value.characterSlotA.uploadedUri)
    }

    @Test
    fun retryInMyAssetsLoadsOnlyTheImagesMatchingTheTypedSearch() {
        val (activity, fragment) = openCreateTab()
        val user = signIn("search@example.com")
        val (_, sheet, grid) = openCharacterSheet(activity, fragment)
        laidOut(grid).getChildAt(1).performClick()
        idleUntil { sheet.childFragmentManager.findFragmentByTag("fast_reference_assets")?.view != null }
        val assets = sheet.childFragmentManager.findFragmentByTag("fast_reference_assets") as FastReferenceAssetPickerDialogFragment
        val view = assets.requireView()
        // No images yet: the first load ends on the empty view and its Retry.
        idleUntil { assets.viewModel.loadJob?.isCompleted == true && view.findViewById<View>(R.id.asset_empty).visibility == View.VISIBLE }
        // Assets added after the first load can appear only through a reload.
        listOf("Hero", "Villain").forEach { server.state.addAsset(user, "IMAGE", it, server.state.placeholderImage, "AI_IMAGE_GENERATOR_RESULT", null) }
        view.findViewById<EditText>(R.id.input_search).setText("vill")
        view.findViewById<View>(R.id.btn_retry).performClick()
        idleUntil { assets.viewModel.loadJob?.isCompleted == true && !assets.viewModel.stateFlow.value.loading }
        // The lowercase query "vill" matches "Villain" but not "Hero", so only one row is loaded.
        assertEquals(listOf("Villain"), assets.viewModel.stateFlow.value.items.map { (it as FastReferenceAsset).name })
    }

    @Test
    fun theResolutionWarningsBoxIsSavedWhenTickedEvenIfCancelled() {
        val (activity, fragment) = openCreateTab()
        fragment.childFragmentManager.setFragmentResult("fast_creative_picker_result", bundleOf("fast_creative_option_id" to "mv_agent"))
        val agent = Robolectric.buildActivity(MvAgentActivity::class.java, nextStarted(activity)).setup().get()
        // Nothing in the agent emits the warning yet; its side effect runs through the activity's own handler.
        runBlocking { agent.handleSideEffect(MvAgentSideEffect.ShowResolutionWarning) }
        // The warning is the latest dialog shown.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.cb_confirm_dont_show_again).performClick()
        // Ticking the box and then cancelling still records the choice in preferences.
        dialog.findViewById<View>(R.id.btn_confirm_negative).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The stored flag, read with a default of false, proves the tick was saved.
        assertTrue(agent.preferenceStore().prefs.getBoolean("resolution_warning_dismissed", false))
    }
}
