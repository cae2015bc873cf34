/*
 * Runs app screens and widgets under Robolectric with the real JalderelApplication, whose Koin
 * graph talks to one StubServer shared by the whole class. Most tests sign in through the stub's
 * email-code login and build an activity. They then call settle, so that network results posted to
 * the main looper are applied before views, fragment state or started intents are checked. Tests
 * may edit server.state directly to shape what the API returns. stopKoin after each test lets the
 * next application start Koin again.
 */
package com.jalderel.ai.ui.widgets

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.platform.ComposeView
import app.music.MusicPlatformOption
import app.music.PlatformIcon
import app.tasks.DownloadItem
import app.tasks.DownloadStatus
import app.tasks.TaskStateStore
import com.caverock.androidsvg.SVGImageView
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.home.HomeFragment
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.AuthApi
import com.jalderel.ai.network.api.dto.CreateAgentReqDto
import com.jalderel.ai.network.api.dto.EmailLoginReqDto
import com.jalderel.ai.network.api.dto.SendEmailCodeReqDto
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.stub.StubServer
import com.jalderel.ai.stub.StubSong
import com.jalderel.ai.ui.widgets.music.MusicPickerActivity
import com.jalderel.ai.ui.widgets.music.MusicPickerCallback
import com.jalderel.ai.ui.widgets.music.MusicPickerFragment
import com.jalderel.ai.ui.widgets.music.MusicPickerResultIntent
import com.jalderel.ai.ui.widgets.music.MusicPickerUtils
import com.jalderel.ai.ui.widgets.share.ShareDrawerFragment
import com.jalderel.ai.ui.widgets.task.TaskCenterActivity
import config.apienv.ApiEnv
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.time.Duration

/** The widgets' jobs as the app starts them: its own Koin (JalderelApplication) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
class WidgetJobsTest {
    /**
     * A getter, so each test reads the application Robolectric created for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        // One instance serves every test in the class, and nothing here resets its state between
        // tests, so songs added by one test remain for later ones.
        private lateinit var server: StubServer

        /** Set before Robolectric creates the application, whose onCreate installs the API clients at the origin. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StubServer().start()
            System.setProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY, server.baseUrl)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
        }
    }

    @After
    fun tearDown() = stopKoin()

    /** Network calls finish on other threads; the main looper runs what they post. */
    private fun settle(rounds: Int = 10, step: Long = 100) = repeat(rounds) {
        Thread.sleep(30)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
    }

    /**
     * Requests an email code, reads it back from the stub's state, logs in with it, and stores the
     * returned token as the session's access token.
     */
    private fun signIn() = runBlocking {
        val auth = GlobalContext.get().get<AuthApi>()
        auth.sendEmailCode(SendEmailCodeReqDto("mia@example.com")).requireData()
        val token = auth.loginV2(EmailLoginReqDto("mia@example.com", server.state.emailCodes.getValue("mia@example.com"))).requireData().token!!
        GlobalContext.get().get<SessionService>().setAccessToken(token)
    }

    /**
     * Lays the list out at a fixed 1080 x 1920 so RecyclerView binds its visible rows; without
     * that pass findViewHolderForAdapterPosition gives null and the !! throws.
     */
    private fun RecyclerView.row(index: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(index)!!.itemView
    }

    @Test
    fun musicPickerListsTrendingSongsAndItsPlatformPopoverOffersTheCatalogue() {
        signIn()
        val controller = Robolectric.buildActivity(MusicPickerActivity::class.java, MusicPickerUtils.createPickerIntent(app, false)).setup()
        val activity = controller.get()
        // The picker hosts exactly one fragment, and single throws otherwise.
        val fragment = activity.supportFragmentManager.fragments.single() as MusicPickerFragment
        settle()
        // The platform filter offers "All" and the catalogue's platforms.
        activity.findViewById<View>(R.id.btn_filter).performClick()
        // Opening the filter sets isProcessing, and choosing an option below clears it.
        assertTrue(fragment.isProcessing.value)
        assertEquals("All", fragment.platformFilters.value.first().label)
        assertTrue(fragment.platformFilters.value.any { it.code == "spotify" })
        // A tap on the popover's "All" row (its onSelect) keeps every platform and closes it.
        MusicPickerCallback(fragment, 8)(fragment.platformFilters.value.first())
        assertFalse(fragment.isProcessing.value)

        // The trending songs fill the list.
        assertTrue(activity.findViewById<RecyclerView>(R.id.rv_musics).row(0).findViewById<TextView>(R.id.tv_music_title).text.isNotBlank())
    }

    @Test
    fun musicPickerPlatformFilterListsThatPlatformsSongs() {
        signIn()
        val state = server.state
        // A catalogue longer than the list's first page, whose one Spotify song ranks last.
        repeat(20) { i -> state.songs += StubSong(state.nextId(), "song-extra-$i", "Extra $i", "Band", state.placeholderAudio, state.placeholderImage, 30_000L, 120f, "catalog") }
        state.songs += StubSong(state.nextId(), "song-spotify", "Spotify Hit", "Band", state.placeholderAudio, state.placeholderImage, 30_000L, 120f, "spotify")
        val activity = Robolectric.buildActivity(MusicPickerActivity::class.java, MusicPickerUtils.createPickerIntent(app, false)).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as MusicPickerFragment
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_musics)
        // More than one row before filtering, so a single row afterwards shows that the filter
        // took effect.
        assertTrue(list.adapter!!.itemCount > 1)
        // Picking Spotify in the popover lists Spotify's songs alone.
        activity.findViewById<View>(R.id.btn_filter).performClick()
        MusicPickerCallback(fragment, 8)(fragment.platformFilters.value.first { it.code == "spotify" })
        settle()
        // The Spotify song was not on the unfiltered first page, so this row has to come from a
        // new filtered load.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Spotify Hit", list.row(0).findViewById<TextView>(R.id.tv_music_title).text.toString())
    }

    @Test
    fun aFailedUsedTracksLoadStaysOnTheUsedTabAfterSwitchingToTrending() {
        signIn()
        val controller = Robolectric.buildActivity(MusicPickerActivity::class.java, MusicPickerUtils.createPickerIntent(app, false)).setup()
        val activity = controller.get()
        val fragment = activity.supportFragmentManager.fragments.single() as MusicPickerFragment
        settle()
        activity.findViewById<View>(R.id.btn_used).performClick()
        settle()
        // The used-tracks load fails (the result the fragment sends when the request fails).
        fragment.getStore().send(MusicPickerResultIntent.UsedTracksFetchFailed("Network error"))
        settle()
        // After the failure, the used tab shows its empty view.
        assertEquals(View.VISIBLE, fragment.usedEmptyView.visibility)

        // On the trending tab the used tab's error and retry are gone and the filter works.
        activity.findViewById<View>(R.id.btn_trending).performClick()
        settle()
        assertEquals(View.GONE, fragment.usedEmptyView.visibility)
        // On the trending tab the filter button is enabled.
        assertTrue(activity.findViewById<View>(R.id.btn_filter).isEnabled)
    }

    @Test
    fun musicPickerPopoverShowsAPlatformWhoseIconIsAWebImage() {
        signIn()
        val activity = Robolectric.buildActivity(MusicPickerActivity::class.java, MusicPickerUtils.createPickerIntent(app, false)).setup().get()
        settle()
        // A platform whose icon is a web address, as the fast catalogue's configs give it (here the stand-in's image). Its
        // popover icon is drawn in the picker itself: under Robolectric the popover's window never lets the looper idle.
        val option = MusicPlatformOption("web", "Web", server.state.placeholderImage, R.drawable.ic_music_platform)
        val host = ComposeView(activity).apply { setContent { PlatformIcon(option, enabled = true) } }
        activity.findViewById<android.view.ViewGroup>(android.R.id.content).addView(host)
        // Thirty rounds give the image request and its decode time to land on the main looper.
        settle(rounds = 30)
        // Walks the view tree depth first and collects every SVGImageView, so the assertion finds
        // the single one wherever Compose placed it.
        fun View.icons(): List<SVGImageView> = if (this is SVGImageView) listOf(this) else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).icons() } }.orEmpty()
        assertNotNull(host.icons().single().drawable)
    }

    @Test
    fun taskCenterListsTheUsersSessions() {
        signIn()
        // Creates one agent session through the API so that the task center has a row to show.
        runBlocking { GlobalContext.get().get<AgentApi>().createAiAgentSessions(CreateAgentReqDto(prompt = "Beach sunset")).requireData() }
        val activity = Robolectric.buildActivity(
            TaskCenterActivity::class.java, Intent(app, TaskCenterActivity::class.java).putExtra("task_filter", "all"),
        ).setup().get()
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_tasks)
        assertEquals("Beach sunset", list.row(0).findViewById<TextView>(R.id.tv_task_title).text.toString())

    }

    @Test
    fun homeShareOpensTheDrawerAndItsMoreTargetOpensTheSystemShareSheet() {
        // No signIn here; after settle, MainActivity's current fragment must be the home fragment.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val home = activity.currentFragment as HomeFragment
        home.requireView().findViewById<View>(R.id.btn_share).performClick()
        settle(rounds = 2)
        // The drawer is a child fragment of home, found by the tag "share".
        val drawer = home.childFragmentManager.findFragmentByTag("share") as ShareDrawerFragment
        val targets = drawer.requireView().findViewById<android.view.ViewGroup>(R.id.share_drawer_targets)
        // Targets: save to album, more.
        targets.getChildAt(1).performClick()
        settle(rounds = 20)

        // The more target starts a chooser that wraps a SEND intent whose text holds a detail
        // link.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("detail?id="))
    }

    @Test
    fun theDownloadNotificationOpensTheProgressSheetWhoseCancelStopsTheTask() {
        // A download is put in the store at 40% before MainActivity opens, so the sheet shows
        // state that already exists.
        TaskStateStore.putState(DownloadItem("dl-1", server.baseUrl + "files/clip.mp4", "clip.mp4", status = DownloadStatus.DOWNLOADING, progress = 40))
        val activity = Robolectric.buildActivity(
            MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("open_download_task_id", "dl-1"),
        ).setup().get()
        settle(rounds = 3)
        // The open_download_task_id extra leads to a DialogFragment under the tag
        // main_download_progress in the activity's manager.
        val sheet = activity.supportFragmentManager.findFragmentByTag("main_download_progress") as androidx.fragment.app.DialogFragment
        val view = sheet.requireView()
        assertEquals("40%", view.findViewById<TextView>(R.id.downloadPercent).text.toString())
        assertEquals(app.getString(R.string.download_sheet_downloading), view.findViewById<TextView>(R.id.downloadStatus).text.toString())

        // Cancel must change both the stored status and the open sheet's status text.
        view.findViewById<View>(R.id.downloadCancelAction).performClick()
        settle(rounds = 3)
        assertEquals(DownloadStatus.CANCELLED, TaskStateStore.getTaskState("dl-1")!!.status)
        assertEquals(app.getString(R.string.download_sheet_cancelled), view.findViewById<TextView>(R.id.downloadStatus).text.toString())
    }
}
