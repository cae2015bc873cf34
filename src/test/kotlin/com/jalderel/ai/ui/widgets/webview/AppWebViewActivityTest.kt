/*
 * Launches AppWebViewActivity through its intent extras for URL, title and JavaScript permission.
 * It checks which URLs are loaded and which make the activity finish at once. It also checks the
 * web view settings, that the progress view hides when the page-finished callback runs, and that
 * back walks the page history before closing.
 */
package com.jalderel.ai.ui.widgets.webview

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.jalderel.ai.R
import com.jalderel.ai.ui.widgets.topbar.AppTopBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppWebViewActivityTest {

    /**
     * setup runs the activity through create, start and resume, so the page load and the views are
     * in place when checks run.
     */
    private fun launch(url: String, title: String? = null, allowJs: Boolean = false) =
        Robolectric.buildActivity(
            AppWebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AppWebViewActivity::class.java)
                .putExtra("extra_url", url)
                .putExtra("extra_title", title)
                .putExtra("extra_allow_js", allowJs),
        ).setup()

    @Test
    fun opensHttpsPageWithTitleAndHidesProgressWhenTheClientFinishes() {
        val activity = launch("https://help.example.com/faq?x=1", "Help", allowJs = true).get()
        val webView = activity.findViewById<WebView>(R.id.webView)

        assertFalse(activity.isFinishing)
        // The shadow web view records the last loaded URL; the query string is kept unchanged.
        assertEquals("https://help.example.com/faq?x=1", shadowOf(webView).lastLoadedUrl)
        assertEquals("Help", activity.findViewById<AppTopBar>(R.id.webViewTopBar).title)
        // JavaScript was requested here, so it is on; DOM storage is on and file access off in
        // this launch.
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertFalse(webView.settings.allowFileAccess)
        assertEquals(View.VISIBLE, activity.progress.visibility)

        // Calling the client's onPageFinished directly stands for the page finishing, which is
        // what hides the progress view.
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://help.example.com/faq?x=1")
        assertEquals(View.GONE, activity.progress.visibility)
    }

    @Test
    fun closesAtOnceForUrlsThatAreNotHttpWithAHost() {
        // The rejected inputs are an empty string, file and javascript schemes, https with no
        // host, a missing scheme, and ftp.
        for (url in listOf("", "file:///sdcard/a.html", "javascript:alert(1)", "https:///no-host", "://x", "ftp://host/a")) {
            // Only create is run, since the activity finishes before it would start.
            val controller = Robolectric.buildActivity(
                AppWebViewActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), AppWebViewActivity::class.java).putExtra("extra_url", url),
            ).create()
            assertTrue(url, controller.get().isFinishing)
            // Finishing in onCreate leaves the web view unbound; destroying must still work.
            controller.destroy()
        }
    }

    @Test
    fun backStepsThroughPageHistoryBeforeClosing() {
        val activity = launch("http://example.com/").get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        // With history reported, the first back press goes back in the page instead of closing.
        shadowOf(webView).setCanGoBack(true)

        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        // With no history left, the next back press finishes the activity.
        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
