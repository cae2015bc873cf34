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
import com.jalderel.ai.ui.widgets.music.TimeRange
import com.jalderel.ai.feature.create.briviren.BriviRenTaskActivity
import com.jalderel.ai.feature.create.workspace.CreateMode
import com.jalderel.ai.feature.create.workspace.photo.BriviRenSceneDialogFragment
import com.jalderel.ai.spec.session.SessionService
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.GraphicsMode
import java.io.File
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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        var started: Intent? = null
        idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(V2mParamsActivity::class.java.name, started?.component?.className)
    }

    @Test
    fun submittingAnMvWhileLoggedOutKeepsTheSubmitAndOpensLogin() {
        val (activity, fragment) = openCreateTab()
        LoginPendingActionStore.consume()
        fragment.onRangeChanged(MusicItem("7", "Night Drive", "Band", "https://example.invalid/a.mp3", 30_000), null)
        fragment.binding.mvComposer.etMvPrompt.setSerializedPrompt("city lights at night")
        fragment.binding.mvComposer.mvSendWrap.performClick()
        var started: Intent? = null
        idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        idleUntil { fragment.workspaceStore.state.value.mvSubmitting == false }
        assertEquals("com.jalderel.ai.ACTION_LOGIN", started?.action)
        assertTrue(LoginPendingActionStore.peek() is LoginPendingAction.CompleteMvSubmit)
        assertEquals(false, fragment.workspaceStore.state.value.mvSubmitting)
    }

    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
