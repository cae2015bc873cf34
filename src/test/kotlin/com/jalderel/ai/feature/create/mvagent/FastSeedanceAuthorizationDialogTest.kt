/*
 * Tests the Seedance authorization dialog alone over a bare FragmentActivity, and once as the
 * create tab opens it. The dialog reports its outcome as a fragment result under
 * "fast_seedance_authorization_result" with a "confirmed" boolean. showAgreement collects these
 * into a list so the tests can count results. The third test walks from MainActivity through
 * sign-in, a song pick, a Custom model choice and a prompt to a send, then checks the dialog's
 * opaque background and light text colours.
 */
package com.jalderel.ai.feature.create.mvagent

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.create.CreateHomeFragment
import com.jalderel.ai.spec.fast.create.FastCreateModelCatalog
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.ui.widgets.music.MusicPickerFragment
import com.jalderel.ai.util.session.ProfileSyncer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FastSeedanceAuthorizationDialogTest : AppJobTest() {

    /** Shows the agreement over a plain activity; its results go to [results]. */
    private fun showAgreement(results: MutableList<Boolean>): FragmentActivity {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup runs onCreate, so the dialog inflates with the app theme.
        val activity = controller.get().apply { setTheme(R.style.Theme_Jalderel) }
        controller.setup()
        // The activity is the listener's owner, so results arrive while it is started.
        activity.supportFragmentManager.setFragmentResultListener("fast_seedance_authorization_result", activity) { _, bundle ->
            results += bundle.getBoolean("confirmed")
        }
        FastSeedanceAuthorizationDialogFragment().show(activity.supportFragmentManager, "fast_seedance_authorization")
        // Idling the main looper commits the show and builds the dialog's view.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun continueNeedsBothBoxesAndHandsOnConfirmedOnce() {
        val results = mutableListOf<Boolean>()
        val activity = showAgreement(results)
        val root = (activity.supportFragmentManager.findFragmentByTag("fast_seedance_authorization")
            as FastSeedanceAuthorizationDialogFragment).requireView()
        val continueButton = root.findViewById<TextView>(R.id.btn_continue)

        root.findViewById<CheckBox>(R.id.check_ownership).isChecked = true
        // Ownership alone leaves Continue disabled; checking both boxes enables it.
        assertFalse(continueButton.isEnabled)
        root.findViewById<CheckBox>(R.id.check_terms).isChecked = true
        assertTrue(continueButton.isEnabled)

        // Continue reports true; the later cancel click must add nothing, so the list ends as a
        // single true.
        continueButton.performClick()
        // A later cancel must not follow the agreement with a refusal.
        root.findViewById<TextView>(R.id.btn_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), results)
    }

    @Test
    fun closeHandsOnARefusalAndClosesTheAgreement() {
        val results = mutableListOf<Boolean>()
        val activity = showAgreement(results)
        val root = activity.supportFragmentManager.findFragmentByTag("fast_seedance_authorization")!!.requireView()

        // Close reports false and removes the dialog from the fragment manager.
        root.findViewById<View>(R.id.btn_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false), results)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("fast_seedance_authorization"))
    }

    /** From the app's start: the create tab in Custom mode with Seedance 2.0, a song and a prompt, Send; the agreement opens on its own dark surface. */
    @Test
    fun theAgreementASeedanceSubmitOpensDrawsOnItsOwnDarkSurface() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // signIn and the stub server come from AppJobTest; the grant gives the user 10_000
        // credits.
        val user = signIn("seedance@example.com")
        server.state.grant(user, 10_000, "test")
        // getOrThrow fails the test if the profile refresh fails, and the refresh has finished
        // before the create tab opens.
        runBlocking { GlobalContext.get().get<ProfileSyncer>().refreshProfile().getOrThrow() }
        GlobalContext.get().get<SessionService>().setMembership(true) // Custom is for members.
        main.findViewById<View>(R.id.nav_create).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val create = main.currentFragment as CreateHomeFragment
        val composer = create.binding.mvComposer
        // The send needs a signed-in member, so the test waits until the workspace store shows
        // both.
        idleUntil { create.workspaceStore.state.value.let { it.isLoggedIn && it.isPremium } }
        composer.chipMusic.performClick()
        val picker = create.childFragmentManager.findFragmentByTag("resident_music_picker") as MusicPickerFragment
        // The picker's first song row, looked up again on each call because it is null until
        // bound.
        val row = { picker.binding.rvMusics.findViewHolderForAdapterPosition(0) }
        idleUntil { row() != null }
        row()!!.itemView.findViewById<View>(R.id.item_card).performClick()
        // Confirm is tapped only once it is shown and enabled; the test then waits for the song to
        // reach the store.
        idleUntil { picker.binding.btnBottomConfirm.run { isShown && isEnabled } }
        picker.binding.btnBottomConfirm.performClick()
        idleUntil { create.workspaceStore.state.value.music != null }
        // The model chip's Custom row opens the model sheet; Seedance 2.0 as the video model.
        composer.chipModel.performClick()
        // The model chip opens a popup; its Custom row is found by its label text.
        val models = shadowOf(main.application).latestPopupWindow.contentView as ViewGroup
        (0 until models.childCount).map(models::getChildAt).first { texts(it).contains(MvAgentMode.CUSTOM.label()) }.performClick()
        idleUntil { create.childFragmentManager.findFragmentByTag("create_custom_models")?.view != null }
        val sheet = create.childFragmentManager.findFragmentByTag("create_custom_models")!!.requireView()
        sheet.findViewById<View>(R.id.row_video_model).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // clickOnItem takes a list position, so the model id 110 is turned into its index in
        // videoModels.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(FastCreateModelCatalog.videoModels.indexOfFirst { it.id == 110 })
        sheet.findViewById<View>(R.id.btn_continue).performClick()
        // The editor is tapped before its text is set, as a user would; the store must hold the
        // prompt before Send.
        composer.etMvPrompt.editor.apply { performClick(); setText("a dancer on a rooftop") }
        idleUntil { create.workspaceStore.state.value.prompt.contains("a dancer on a rooftop") }
        composer.mvSendWrap.performClick()

        val shown = { create.childFragmentManager.findFragmentByTag("fast_seedance_authorization") as FastSeedanceAuthorizationDialogFragment? }
        // The create fragment shows the dialog as its child, under the same tag as above.
        idleUntil { shown()?.view != null }
        val root = shown()!!.requireView()
        // Alpha 255 means an opaque background; a background that is not a ColorDrawable reads as
        // 0 and fails.
        assertEquals(255, Color.alpha((root.background as? ColorDrawable)?.color ?: 0))
        val ownership = root.findViewById<CheckBox>(R.id.check_ownership)
        listOf(ownership, root.findViewById<TextView>(R.id.tv_terms_body), root.findViewById<TextView>(R.id.btn_cancel)).forEach {
            // A red channel above 160 means light text, which reads on the dark surface; each
            // failing view is named by its text.
            assertTrue("'${it.text}' draws dark", Color.red(it.currentTextColor) > 160)
        }
    }
}
