/*
 * Drives FastFinalPreviewFragment end to end under Robolectric against a StubServer. Each test
 * signs up a user and posts two chat turns so the server's storyboard agent produces clips for
 * thread t-final. It then puts the token into the Koin-provided SessionService and attaches the
 * fragment to a themed AppCompatActivity. idleUntil pumps the main looper until the view model has
 * a clip player. The first test checks the manifest, the on-disk preview cache and the player
 * binding; the second checks that a mute choice survives a failed raw playback and a retry.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.R
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.stub.StubServer
import config.apienv.ApiEnv
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/** The final preview of a thread whose clips the agent has rendered, through the app's own Koin and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class FastFinalPreviewJobTest {
    /**
     * A fresh StubServer for each test, started in setUp and stopped in tearDown.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer().start()
        // The application is loaded lazily, so it is created only when first touched, after this
        // line; the app's ApiEnv therefore sees this server's origin.
        System.setProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY, server.baseUrl)
    }

    @After
    fun tearDown() {
        // Stopping Koin lets the next test's application start a fresh global Koin context.
        stopKoin()
        server.stop()
        // Cleared so the origin does not carry over into other test classes.
        System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
    }

    /**
     * Posts one user turn for thread t-final to the storyboard chat endpoint and blocks until the
     * response arrives; the response is closed unread. The message id comes from the text length,
     * so "A city at night" becomes m-15 and "Approve" becomes m-7, giving the two turns distinct
     * ids.
     */
    private fun chat(token: String, text: String) {
        val body = """{"thread_id":"t-final","message":{"id":"m-${text.length}","role":"user","parts":[{"type":"text","text":"$text"}]},"metadata":{"agent_kind":"storyboard"}}"""
        OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl + "storyboard/v1/chat").header("Authorization", "Bearer $token")
                .post(body.toRequestBody("application/json".toMediaType())).build(),
        ).execute().close()
    }

    /**
     * Runs up to 100 rounds of draining the main looper, checking, then sleeping 100 ms, so it
     * waits roughly ten seconds at most. If the check never passes it returns quietly and the
     * assertions that follow report the failure.
     */
    private fun idleUntil(check: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(100)
        }
    }

    @Test
    fun thePreviewFetchesTheClipsAndMusicIntoItsCacheAndShowsTheClipPlayer() {
        // issueToken returns a pair whose first element is the access token sent as the bearer.
        val token = server.state.issueToken(server.state.signUp("lu@example.com")).first
        chat(token, "A city at night") // script and storyboard, then a review
        chat(token, "Approve") // the video clips

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme goes on before setup, because setup creates the activity under it and the
        // fragment's views later inflate against it.
        controller.get().setTheme(R.style.Theme_Jalderel)
        val activity = controller.setup().get()
        // Koin is reachable here because setup has brought up the application; the token has to be
        // in place before the fragment starts loading.
        GlobalContext.get().get<SessionService>().setAccessToken(token)
        val fragment = FastFinalPreviewFragment().apply { arguments = bundleOf("fast_final_thread_id" to "t-final") }
        // commitNow attaches the fragment synchronously, so its view model and binding exist on
        // the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val viewModel = fragment.viewModel()
        idleUntil { viewModel.player.clipPlayer != null }

        // Three clips over one video file plus the music: two downloads, each kept once in the cache.
        assertEquals(3, viewModel.rawManifest?.videos?.size)
        // Only finished files count: names ending in .part are left out, so a partial download is
        // not mistaken for a cached one.
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "fast-final-preview-lru").listFiles().orEmpty()
        assertEquals(2, cached.count { it.isFile && !it.name.endsWith(".part") })
        assertEquals(PreviewPlayerSource.RAW, viewModel.player.stage)
        // assertSame requires the view model's own player instance to be the one attached to the
        // player view.
        assertSame(viewModel.player.clipPlayer, fragment.binding!!.fastFinalPlayerView.player)
    }

    @Test
    fun theMuteChoiceOutlastsARetriedRawPreview() {
        val token = server.state.issueToken(server.state.signUp("mo@example.com")).first
        chat(token, "A city at night")
        chat(token, "Approve")

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_Jalderel)
        val activity = controller.setup().get()
        GlobalContext.get().get<SessionService>().setAccessToken(token)
        val fragment = FastFinalPreviewFragment().apply { arguments = bundleOf("fast_final_thread_id" to "t-final") }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val viewModel = fragment.viewModel()
        val b = fragment.binding!!
        // The test also waits for the mute button to be enabled, since a click on a disabled view
        // does nothing.
        idleUntil { viewModel.player.clipPlayer != null && b.fastFinalMute.isEnabled }

        b.fastFinalMute.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(viewModel.state.value.isMuted && viewModel.player.muted)
        // The raw playback fails (as the player reports it) and the user taps Retry: the timeline loads again.
        val firstClips = viewModel.player.clipPlayer
        viewModel.failRawPlayback()
        // Retry is clicked only once the button is actually shown.
        idleUntil { b.fastFinalRetryRaw.isShown }
        b.fastFinalRetryRaw.performClick()
        // The retry counts as done only when a new clip player instance exists and the state is
        // back at RawReady, so the checks below see the reloaded timeline.
        idleUntil { viewModel.player.clipPlayer !== firstClips && viewModel.state.value.preview is com.jalderel.ai.spec.fast.final_.FastFinalPreviewState.RawReady }

        // Still muted, and the button says so.
        assertTrue(viewModel.player.muted)
        assertTrue(viewModel.state.value.isMuted)
        // The content description names the action the button now offers, so a muted player shows
        // the unmute string.
        assertEquals(fragment.getString(R.string.onbeat_unmute), b.fastFinalMute.contentDescription)
    }
}
