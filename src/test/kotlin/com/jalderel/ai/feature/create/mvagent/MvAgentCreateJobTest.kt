/*
 * Drives MvAgentActivity under Robolectric against a StubServer started once for the whole class.
 * Each test signs a user in through Koin's SessionService, or leaves the session signed out, and
 * then works the real views. Between steps, idleUntil pumps the main looper until the expected
 * state, view text or started activity appears. Started activities are captured through the
 * shadow's started-intent queues and are fed back in with receiveResult, or are used to build the
 * next activity. tearDown stops Koin and clears LoginPendingActionStore after each test, so the
 * next application start and the next pending login begin empty.
 */
package com.jalderel.ai.feature.create.mvagent

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.MainActivity
import com.jalderel.ai.feature.home.HomeFragment
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.creative.FastCreativeCarouselDialogFragment
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationActivity
import com.jalderel.ai.feature.create.mvagent.character.CharacterPickerBottomSheet
import com.jalderel.ai.spec.auth.LoginPendingAction
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.route.NavigationActions
import com.jalderel.ai.spec.route.toApp
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.stub.StubServer
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.music.MusicPickerActivity
import config.apienv.ApiEnv
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The MV agent (JOBS 10): a signed-in user types a prompt, picks a song, taps Create and lands on the generation screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
class MvAgentCreateJobTest {
    /**
     * The server is held in a static so that every test in the class shares one instance and its
     * state, such as signed-up users and the mvs list.
     */
    companion object {
        private lateinit var server: StubServer

        /** The app installs its API client when it starts, before @Before runs, so the stand-in's origin is set first. */
        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubServer().start()
            System.setProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY, server.baseUrl)
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
        }
    }

    /**
     * Koin is stopped so that the application Robolectric creates for the next test can start it
     * again. The consume call drops the CompleteMvSubmit that the signed-out test stores.
     */
    @After
    fun tearDown() {
        stopKoin()
        LoginPendingActionStore.consume()
    }

    /**
     * Tries up to 100 times, idling the main looper and then sleeping 50 ms, which is about 5
     * seconds in all. It returns without failing on a timeout, so the assertion after the call is
     * what reports a condition that never came true.
     */
    private fun idleUntil(check: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun aTypedPromptAndAPickedSongAreSubmittedAndTheGenerationScreenOpens() {
        val app = RuntimeEnvironment.getApplication()
        // The token, user info and 50 credits are written into the same SessionService the
        // activity reads, so the store can reach isLoggedIn without going through a login screen.
        val session = GlobalContext.get().get<SessionService>()
        val user = server.state.signUp("ana@example.com")
        session.setAccessToken(server.state.issueToken(user).first)
        session.setUserInfo(UserInfo(user.id.toString(), "Ana", null, null))
        session.setCredits(50)

        // toApp(app) aims the action intent at this app before Robolectric launches
        // MvAgentActivity with it.
        val intent = Intent(NavigationActions.ACTION_MV_AGENT_CREATE).toApp(app)
        val activity = Robolectric.buildActivity(MvAgentActivity::class.java, intent).setup().get()
        idleUntil { activity.mviStore.state.value.isLoggedIn }

        activity.binding.promptEditor.editor.setText("Neon rain over a night city")
        // Tapping the music name starts MusicPickerActivity for a result, and the loop waits until
        // that launch is recorded.
        activity.binding.tvMusicName.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The launch sits in both the for-result queue and the plain started queue. Draining it
        // from the plain queue too means that the wait after Create sees only the new launch.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).nextStartedActivity
        assertEquals(MusicPickerActivity::class.java.name, picker.intent.component?.className)
        // The result carries the extras the activity reads for a picked song: id "42", title, a
        // URL on the local server and a 30,000 ms duration.
        shadowOf(activity).receiveResult(
            picker.intent, Activity.RESULT_OK,
            Intent().putExtra("music_id", "42").putExtra("music_title", "Night Drive")
                .putExtra("music_url", server.baseUrl + "files/night.mp3").putExtra("music_duration", 30_000L),
        )
        // startsWith is used because the label holds more than the title once a song with a
        // duration is selected.
        idleUntil { activity.binding.tvMusicName.text.startsWith("Night Drive") }

        // The generation screen must receive the typed prompt inside create_prompt and a non-blank
        // task_id. The create screen must be finishing after the handoff.
        activity.binding.btnCreate.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val generation = shadowOf(activity).nextStartedActivity
        assertEquals(MvAgentGenerationActivity::class.java.name, generation.component?.className)
        assertTrue(generation.getStringExtra("create_prompt").orEmpty().contains("Neon rain over a night city"))
        assertTrue(generation.getStringExtra("task_id").orEmpty().isNotBlank())
        assertTrue(activity.isFinishing)
    }

    /**
     * No session is set here, so the activity is signed out, and the handoff state is injected
     * straight into the store rather than coming from the server.
     */
    @Test
    fun theMusicRowAndCreateButtonFollowTheHandoffAndASignedOutCreateAsksForLogin() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MvAgentActivity::class.java).setup().get()
        val b = activity.binding
        // An ANALYZING handoff at order 2 of 5 is shown in the music row as "Analysing music 2/5".
        // The Create button switches to the waiting text and is disabled.
        activity.mviStore.send(MvAgentUserIntent.FastMusicHandoffChanged(FastMusicHandoffState("t1", FastMusicHandoffStatus.ANALYZING, currentOrder = 2, allOrder = 5)))
        idleUntil { b.tvMusicName.text == "Analysing music 2/5" }
        assertEquals(app.getString(R.string.mv_agent_btn_waiting_for_music_analysis), b.btnCreate.text)
        assertFalse(b.btnCreate.isEnabled)

        // A FAILED handoff with TOO_SHORT replaces the row text with the too-short analysis
        // message.
        activity.mviStore.send(MvAgentUserIntent.FastMusicHandoffChanged(FastMusicHandoffState("t1", FastMusicHandoffStatus.FAILED, failure = AccessType.TOO_SHORT)))
        idleUntil { b.tvMusicName.text == app.getString(R.string.music_fast_analysis_too_short) }

        // Picking a song replaces the failed handoff. For 3,725,000 ms the label reads 1:02:05,
        // since 3,725 s is 1 h, 2 min and 5 s, and two spaces come after the title. The button
        // goes back to the normal Create text.
        activity.mviStore.send(MvAgentUserIntent.MusicPicked(MusicItem("7", "Long Song", "Ann", "", 3_725_000L), null))
        idleUntil { b.tvMusicName.text == "Long Song  1:02:05" }
        assertEquals(app.getString(R.string.mv_agent_btn_create), b.btnCreate.text)

        // Signed out, Create opens the login action instead of submitting. It also stores a
        // CompleteMvSubmit, so the submit can finish after login.
        b.btnCreate.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("com.jalderel.ai.ACTION_LOGIN", shadowOf(activity).nextStartedActivity.action)
        assertTrue(LoginPendingActionStore.peek() is LoginPendingAction.CompleteMvSubmit)
    }

    @Test
    fun aCharacterPickedInThePickerSheetFillsSlotA() {
        val activity = Robolectric.buildActivity(MvAgentActivity::class.java).setup().get()
        // The sheet is found by its RESULT_KEY tag after one idle, which shows it is added under
        // that tag.
        activity.binding.characterSlotA.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(CharacterPickerBottomSheet.RESULT_KEY) as CharacterPickerBottomSheet
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.rv_characters)
        // Item index 2 is clicked below, so the loop waits for at least three items.
        idleUntil { (list.adapter?.itemCount ?: 0) > 2 }
        // Robolectric does not lay out this list by itself. Measuring it 1080 px wide and at most
        // 4000 px tall, then laying it out, creates the child views that getChildAt needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.getChildAt(2).performClick()
        sheet.requireView().findViewById<View>(R.id.btn_continue).performClick()
        // After Continue, slot A in the store is no longer empty, and the binding shows its remove
        // button.
        idleUntil { !activity.mviStore.state.value.characterSlotA.isEmpty }
        assertEquals(View.VISIBLE, activity.binding.btnRemoveImageA.visibility)
    }

    @Test
    fun aRemixFromTheHomeFeedKeepsTheWorksPromptBesideItsSong() {
        val app = RuntimeEnvironment.getApplication()
        // Marking the home guide as already shown keeps that guide from appearing when
        // MainActivity starts.
        app.getSharedPreferences("jalderel_prefs", 0).edit().putBoolean("home_guide_shown", true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.currentFragment as HomeFragment
        idleUntil { home.feedAdapter.itemCount > 0 }
        // Feed items use the id "feed_mv_" followed by the server's mv id, which is how the first
        // card is matched back to its server record and that record's prompt and musicId.
        val mv = server.state.mvs.single { "feed_mv_${it.id}" == home.feedAdapter.currentList[0].id }
        home.requireView().findViewById<View>(R.id.btn_remix).performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        // The intent the remix button started is used to build MvAgentActivity, so the test sees
        // exactly what the home feed hands over.
        val activity = Robolectric.buildActivity(MvAgentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val store = activity.mviStore
        // Both the song and the prompt arrive asynchronously, so the wait covers both before the
        // id and the editor text are checked.
        idleUntil { store.state.value.selectedMusic != null && store.state.value.prompt.contains(mv.prompt) }
        assertEquals(mv.musicId.toString(), store.state.value.selectedMusic!!.id)
        assertTrue(store.state.value.prompt, store.state.value.prompt.contains(mv.prompt))
        assertTrue(activity.binding.promptEditor.editor.text.toString().contains(mv.prompt))
    }

    @Test
    fun fromTheMainScreenTheUnselectedChipsReadAndTheGuidesPromptTipLiesBesideThePrompt() {
        val app = RuntimeEnvironment.getApplication()
        val session = GlobalContext.get().get<SessionService>()
        val user = server.state.signUp("eve@example.com")
        session.setAccessToken(server.state.issueToken(user).first)
        session.setUserInfo(UserInfo(user.id.toString(), "Eve", null, null))
        session.setCredits(50)
        // Giving the active network the INTERNET capability means code that reads that network's
        // capabilities finds it online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val internet = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_create_new).performClick()
        // The creative picker is a dialog fragment tagged "fast_creative_picker". The wait lasts
        // until its binding is set, and only then can its options list be reached.
        idleUntil { (main.supportFragmentManager.findFragmentByTag("fast_creative_picker") as? FastCreativeCarouselDialogFragment)?.binding != null }
        val options = (main.supportFragmentManager.findFragmentByTag("fast_creative_picker") as FastCreativeCarouselDialogFragment).binding!!.options
        // The options list is measured and laid out again on every try because the adapter may
        // fill in after the fragment appears, and position 0 has no view holder until a layout
        // pass follows that.
        idleUntil { options.measure(1080, 1920); options.layout(0, 0, 1080, 1920); options.findViewHolderForAdapterPosition(0) != null }
        options.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val agent = Robolectric.buildActivity(MvAgentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val b = agent.binding
        // When the fast guide overlay becomes visible, the chips are checked: manual and unlisted
        // are unselected and share the 72% white text, while auto uses full white.
        idleUntil { agent.fastGuideOverlay.visibility == View.VISIBLE }
        assertFalse(b.chipManual.isSelected || b.chipUnlisted.isSelected)
        assertEquals(listOf(app.getColor(R.color.fast_white_72)), listOf(b.chipManual, b.chipUnlisted).map { it.currentTextColor }.distinct())
        assertEquals(app.getColor(R.color.fast_white_100), b.chipAuto.currentTextColor)

        // Step 1/5: a song from the picker; the guide moves on to 2/5, the prompt.
        b.tvMusicName.performClick()
        idleUntil { shadowOf(agent).peekNextStartedActivity() != null }
        val picker = shadowOf(agent).nextStartedActivity
        // In this flow the picker launch is taken from the plain started queue, and receiveResult
        // is given that same intent.
        shadowOf(agent).receiveResult(
            picker, Activity.RESULT_OK,
            Intent().putExtra("music_id", "42").putExtra("music_title", "Night Drive")
                .putExtra("music_url", server.baseUrl + "files/night.mp3").putExtra("music_duration", 30_000L),
        )
        val tooltip = agent.fastGuideOverlay.tooltip
        idleUntil { tooltip.stepText.text == "2/5" }
        assertEquals(listOf(app.getString(R.string.fast_guide_step_prompt_message), "2/5"), listOf(tooltip.messageText, tooltip.stepText).map { it.text.toString() })
        assertEquals(View.VISIBLE, tooltip.visibility)
        // left, top, right and bottom are layout positions. The tooltip is moved vertically by
        // translationY, so its drawn box adds that offset to top and bottom.
        val tip = android.graphics.RectF(tooltip.left.toFloat(), tooltip.top + tooltip.translationY, tooltip.right.toFloat(), tooltip.bottom + tooltip.translationY)
        val card = agent.fastGuideOverlay.spotlight.highlightRect!!
        // The tooltip may not overlap the spotlit card, and its bottom must stay within the
        // overlay's height.
        assertFalse("$tip over $card", android.graphics.RectF.intersects(tip, card))
        assertTrue(tip.bottom <= agent.fastGuideOverlay.height)
    }
}
