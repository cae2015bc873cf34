/*
 * Starts the app in Robolectric, lets the splash run out, follows the intent it started into
 * MainActivity and clicks through each bottom tab, drawing the window into a PNG each time. A
 * second test presses back during the splash animation and checks that nothing is started. Native
 * graphics mode makes the drawn bitmaps hold real pixels.
 */
package com.jalderel.ai

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import java.io.File
import java.time.Duration
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.create.CreateHomeFragment
import com.jalderel.ai.feature.discover.DiscoverFragment
import com.jalderel.ai.feature.home.HomeFragment
import com.jalderel.ai.feature.inbox.InboxFragment
import com.jalderel.ai.feature.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The app's own start, as the README's start command runs it: JalderelApplication (Koin with the app's modules, API
 * clients) against the backend stand-in, a user signed in, the launcher SplashActivity, then MainActivity's five tabs in turn, each
 * saved as a PNG under `target/app-start/`.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppJobTest() {

    @Test
    fun theSplashOpensMainActivityAndEachTabShows() {
        signIn("start@example.com")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Six seconds of main-looper time is well past the splash's timed hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // Takes the intent the splash started, so it can be checked and then used to launch
        // MainActivity.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        // Launching with that intent keeps any extras the splash put in it; visible() gives the
        // window a real size for drawing.
        val activity = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Home is the tab shown first.
        assertTrue(activity.currentFragment is HomeFragment)
        val tabs = listOf(
            Triple("home", R.id.nav_home, HomeFragment::class.java),
            Triple("discover", R.id.nav_discover, DiscoverFragment::class.java),
            Triple("create", R.id.nav_create, CreateHomeFragment::class.java),
            Triple("inbox", R.id.nav_inbox, InboxFragment::class.java),
            Triple("profile", R.id.nav_profile, ProfileFragment::class.java),
        )
        for ((name, id, fragment) in tabs) {
            val item = activity.findViewById<View>(id)
            item.performClick()
            // Waits until both the shown fragment and the tab's selected state have switched,
            // since the click can finish on later looper turns.
            idleUntil { fragment.isInstance(activity.currentFragment) && item.isSelected }
            // Two more seconds let the tab's content settle before the picture is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val decor = activity.window.decorView
            // The bitmap matches the decor view's laid-out size; a zero width or height would make
            // createBitmap throw.
            val picture = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(picture))
            // The path is resolved against the working directory, and mkdirs creates
            // target/app-start when it is missing.
            val file = File("target/app-start/$name.png").absoluteFile.apply { parentFile.mkdirs() }
            file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("App start, $name tab: $file")
        }
    }

    @Test
    fun theSplashLeftWithBackDuringItsAnimationOpensNothing() {
        // Created, started and resumed: the logo animation runs (1.8 s) when the user presses back.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).create().start().resume()
        val splash = controller.get()
        // Back during the animation finishes the splash at once.
        splash.onBackPressedDispatcher.onBackPressed()
        assertTrue(splash.isFinishing)
        // The activity is torn down before the looper is advanced, so any pending hand-off has its
        // chance to run afterwards.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // No activity was started even after six seconds.
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
