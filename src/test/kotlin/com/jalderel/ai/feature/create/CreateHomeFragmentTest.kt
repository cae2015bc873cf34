package com.jalderel.ai.feature.create

import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.v2m.V2mParamsActivity
import com.jalderel.ai.spec.auth.LoginPendingAction
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.stub.StubServer
import com.jalderel.ai.ui.widgets.music.MusicItem
import config.apienv.ApiEnv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The create tab as MainActivity shows it, on the app's own Koin and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
class CreateHomeFragmentTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer().start()
        System.setProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY, server.baseUrl)
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
    }

    private fun openCreateTab(): Pair<MainActivity, CreateHomeFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.nav_create).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.currentFragment as CreateHomeFragment
    }

    @Test
    fun aPickedCreateCardOpensItsScreen() {
        val (activity, fragment) = openCreateTab()
        fragment.childFragmentManager.setFragmentResult("fast_creative_picker_result", bundleOf("fast_creative_option_id" to "v2m"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(V2mParamsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun submittingAnMvWhileLoggedOutKeepsTheSubmitAndOpensLogin() {
        val (activity, fragment) = openCreateTab()
        LoginPendingActionStore.consume()
        fragment.onRangeChanged(MusicItem("7", "Night Drive", "Band", "https://example.invalid/a.mp3", 30_000), null)
        fragment.binding.mvComposer.etMvPrompt.setSerializedPrompt("city lights at night")
        fragment.binding.mvComposer.mvSendWrap.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("com.jalderel.ai.ACTION_LOGIN", shadowOf(activity).nextStartedActivity.action)
        assertTrue(LoginPendingActionStore.peek() is LoginPendingAction.CompleteMvSubmit)
        assertEquals(false, fragment.workspaceStore.state.value.mvSubmitting)
    }
}
