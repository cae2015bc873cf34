/*
 * Hosts NotificationDetailFragment in a plain FragmentActivity, with a notification in its
 * arguments, and checks how the call-to-action button handles the link. A web URL opens a VIEW
 * intent with no package. An app link opens an intent pinned to the app's package. A null link
 * hides the button.
 */
package com.jalderel.ai.feature.inbox.detail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.jalderel.ai.R
import com.jalderel.ai.spec.notification.NotificationItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationDetailFragmentTest {

    /**
     * Each call builds a new activity, so each case reads its started activity from its own
     * shadow.
     */
    private fun show(ctaLink: String?): Pair<FragmentActivity, View> {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup, so the fragment's views inflate with the app theme.
        val activity = controller.get().apply { setTheme(R.style.Theme_Jalderel) }
        controller.setup()
        val item = NotificationItem("n1", "New template", "summary", null, null, "Try the new template.", "Open", ctaLink, 0L, false)
        val fragment = NotificationDetailFragment().apply { arguments = bundleOf("notification_item" to item) }
        // commitNow attaches the fragment at once. The looper idle then runs any posted work
        // before the view is read.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to fragment.requireView()
    }

    @Test
    fun ctaOpensWebLinksInTheBrowserAndOtherLinksInsideTheApp() {
        val (web, webView) = show("https://example.org/news")
        assertEquals("New template", webView.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Try the new template.", webView.findViewById<TextView>(R.id.tvBody).text.toString())
        webView.findViewById<View>(R.id.btnCta).performClick()
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.org/news", browser.dataString)
        // With no package set, the system picks the app that handles the web link.
        assertEquals(null, browser.`package`)

        val (app, appView) = show("jalderel://work/42")
        appView.findViewById<View>(R.id.btnCta).performClick()
        val deepLink = shadowOf(app).nextStartedActivity
        assertEquals(app.packageName, deepLink.`package`)
        // The in-app intent targets this package and carries exactly the single-top and clear-top
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP, deepLink.flags)

        val (_, noLinkView) = show(null)
        assertEquals(View.GONE, noLinkView.findViewById<View>(R.id.btnCta).visibility)
    }
}
