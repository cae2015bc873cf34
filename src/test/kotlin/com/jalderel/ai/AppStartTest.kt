package com.jalderel.ai

import android.os.Looper
import android.view.View
import java.time.Duration
import com.jalderel.ai.feature.home.HomeFragment
import com.jalderel.ai.feature.inbox.InboxFragment
import com.jalderel.ai.stub.StubServer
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
import org.robolectric.annotation.experimental.LazyApplication

/** The app's own start: JalderelApplication.onCreate (Koin with the app's modules, API clients) and MainActivity's tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppStartTest {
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
    fun mainActivityOpensOnTheHomeTabAndTheBottomNavSwitchesTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.currentFragment is HomeFragment)
        assertTrue(activity.findViewById<View>(R.id.nav_home).isSelected)

        activity.findViewById<View>(R.id.nav_inbox).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.currentFragment is InboxFragment)
        assertTrue(activity.findViewById<View>(R.id.nav_inbox).isSelected)
    }

    @Test
    fun theSplashOpensMainActivity() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }
}
