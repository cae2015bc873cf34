package com.jalderel.ai.feature.create.fast.creative

import android.os.Looper
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.MainActivity
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateActivity
import com.jalderel.ai.stub.StubServer
import config.apienv.ApiEnv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The creative picker sheet over MainActivity: the chosen option's result opens its create screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
class FastCreativePickerJobTest {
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

    @Test
    fun choosingOnbeatInTheListSheetOpensTheOnbeatTemplates() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FastCreativeListSheetDialogFragment().show(activity.supportFragmentManager, "fast_creative_picker")
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("fast_creative_picker") as FastCreativeListSheetDialogFragment
        val list = sheet.binding!!.options
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        assertEquals(4, list.adapter!!.itemCount)

        // The rows are in the create tab's order: mv_agent, music_cover, v2m, onbeat.
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(OnbeatTemplateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertNull(activity.supportFragmentManager.findFragmentByTag("fast_creative_picker"))
    }
}
