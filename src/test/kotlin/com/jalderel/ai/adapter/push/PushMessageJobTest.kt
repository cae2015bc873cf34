/*
 * Points ApiEnv's local origin at a StubServer before JalderelApplication starts lazily, then
 * brings up MainActivity. It hands a data message straight to
 * JalderelMessagingService.onMessageReceived and checks that InboxBadge.unreadCount rose by
 * exactly one. tearDown stops Koin so the next test's application can start it again, and it
 * clears the system property.
 */
package com.jalderel.ai.adapter.push

import android.os.Looper
import badge.InboxBadge
import com.google.firebase.messaging.RemoteMessage
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.MainActivity
import com.jalderel.ai.stub.StubServer
import config.apienv.ApiEnv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/** A push message that FCM hands to the messaging service reaches the started MainActivity, which bumps the inbox badge. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JalderelApplication::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushMessageJobTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer().start()
        // Set before the application is created (LazyApplication ON), so the app's API clients use
        // this origin.
        System.setProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY, server.baseUrl)
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
    }

    @Test
    fun aPushMessageOutsideTheInboxBumpsTheUnreadBadge() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Idles the main looper so MainActivity's start work has run before the baseline count is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // A baseline rather than zero, since InboxBadge is read statically and its count may
        // already be non-zero.
        val before = InboxBadge.unreadCount.value

        val service = Robolectric.buildService(JalderelMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("type", "notification").addData("title", "New work").build())
        // Idled again so any work the service posted to the main thread runs before the check.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(before + 1, InboxBadge.unreadCount.value)
    }
}
