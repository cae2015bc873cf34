/*
 * Runs SubmitEffectCoroutine directly against OnbeatEffectInputViewModel, using the app's mock AI
 * and discover adapters. It checks what goes into the create request and which event the view
 * model emits on success and on a blocked submit. RecordingAi delegates everything to
 * MockAIAdapter but keeps the last submitted request. The profile syncer is backed by a
 * UserService that throws on any call. Each test marks the state as submitting before running and
 * checks that the flag is cleared afterwards.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider
import com.jalderel.ai.R
import com.jalderel.ai.adapter.ai.mock.MockAIAdapter
import com.jalderel.ai.adapter.discover.mock.MockDiscoverAdapter
import com.jalderel.ai.spec.ai.AIService
import com.jalderel.ai.spec.ai.CreateRequest
import com.jalderel.ai.spec.ai.SubmitResult
import com.jalderel.ai.spec.discover.EffectVideo
import com.jalderel.ai.spec.user.UserService
import com.jalderel.ai.util.session.ProfileSyncer
import com.jalderel.ai.util.session.SessionServiceImpl
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SubmitEffectCoroutineTest {
    /** The app's mock AI backend, keeping the request it was given. */
    private class RecordingAi(private val mock: MockAIAdapter = MockAIAdapter()) : AIService by mock {
        var request: CreateRequest? = null
        /**
         * Forwards to the mock's mockContentBlock so a test can make the next submit be refused.
         */
        var block: Boolean
            get() = mock.mockContentBlock
            set(value) { mock.mockContentBlock = value }
        override suspend fun submit(request: CreateRequest): Result<SubmitResult> {
            // Stored before delegating, so the request can be inspected even when the mock refuses
            // it.
            this.request = request
            return mock.submit(request)
        }
    }

    private val ai = RecordingAi()
    /** No profile can be fetched here; the refresh after a submit fails quietly. */
    private val noUsers = Proxy.newProxyInstance(UserService::class.java.classLoader, arrayOf(UserService::class.java)) { _, _, _ ->
        throw UnsupportedOperationException()
    } as UserService
    private val model = OnbeatEffectInputViewModel(
        ai,
        MockDiscoverAdapter(),
        ProfileSyncer(SessionServiceImpl(AuthRequestSigner(AuthTokenProvider(org.robolectric.RuntimeEnvironment.getApplication()))), noUsers),
    )
    /**
     * Template fixture with its own music id 55 and a cover URL, so the tests can tell the
     * template's values apart in the request.
     */
    private val effect = EffectVideo(
        id = 7, effectsTypeId = 101, weeklyCount = 0, coverUrl = "https://img.example/c.jpg", videoUrl = "https://v.example/e.mp4",
        musicId = 55, aspectRatio = "9:16", width = 720, height = 1280, durationMs = 15_000, effectsDisplayName = "Glow",
        effectsName = "glow", musicName = "Beat", musicUrl = null,
    )

    @Test
    fun submitSendsTheSettingsAndOpensGenerationWithTheTaskAsFlow() = runBlocking {
        // Private visibility and manual mode are expected to come back as isPublic false and mode
        // "manual".
        val settings = model.state.value.copy(visibility = Visibility.PRIVATE, mode = EffectMode.MANUAL, isSubmitting = true)
        model.state.value = settings
        SubmitEffectCoroutine(effect, model, settings, "neon").run(this)

        val request = ai.request as CreateRequest.Onbeat
        // Template id 7 goes out as the string "7", and the cover URL is the only image sent.
        assertEquals("7", request.templateId)
        // No music picked: the template's own music goes out.
        assertEquals(55L, request.musicId)
        assertEquals(listOf("https://img.example/c.jpg"), request.imageUrls)
        assertFalse(request.isPublic)
        assertEquals("manual", request.mode)
        val event = model.events.first() as NavigateToGeneration
        assertEquals("7", event.templateId)
        assertEquals("neon", event.prompt)
        // The navigation event reuses the template id and prompt, and its flow id comes from the
        // mock's result, which starts with mock_.
        assertEquals(true, event.flowUuid.startsWith("mock_"))
        assertFalse(model.state.value.isSubmitting)
    }

    @Test
    fun aRefusedSubmitEndsSubmittingAndShowsTheReason() = runBlocking {
        ai.block = true
        val settings = model.state.value.copy(isSubmitting = true)
        model.state.value = settings
        SubmitEffectCoroutine(effect, model, settings, "neon").run(this)

        // The toast carries both the failure string resource and the mock's error text.
        assertEquals(ShowToast(R.string.onbeat_effect_create_failed, "AI_004: Content blocked"), model.events.first())
        assertFalse(model.state.value.isSubmitting)
    }
}
