/*
 * Drives FastAgentConnectionBannerView through updateStatus with three connection states in turn
 * on one banner. It checks the banner's visibility and title, the enabled state of the reconnect
 * touch target, and that a tap calls onReconnect.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The chat's connection banner: shown while not connected, reconnect tap disabled while reconnecting. */
@RunWith(RobolectricTestRunner::class)
class FastAgentConnectionBannerViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun failedConnectionOffersReconnectUntilItIsUnderway() {
        val banner = FastAgentConnectionBannerView(context)
        var reconnects = 0
        banner.onReconnect = { reconnects++ }
        val target = banner.findViewById<FrameLayout>(R.id.fastAgentReconnectTouchTarget)
        val title = banner.findViewById<TextView>(R.id.fastAgentConnectionTitle)

        // A connected state hides the banner entirely (GONE, not just invisible).
        banner.updateStatus(ConnectionState.CONNECTED, isLoading = false)
        assertEquals(View.GONE, banner.visibility)

        banner.updateStatus(ConnectionState.ERROR, isLoading = false)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(context.getString(R.string.fast_agent_connection_failed), title.text.toString())
        // A tap in ERROR calls onReconnect exactly once, and the target stays enabled because the
        // tap by itself does not change the state.
        target.performClick()
        assertEquals(1, reconnects)
        assertTrue(target.isEnabled)

        // Only updateStatus moves the banner to RECONNECTING; then the target is disabled and its
        // label switches to the reconnecting text.
        banner.updateStatus(ConnectionState.RECONNECTING, isLoading = false)
        assertFalse(target.isEnabled)
        assertEquals(context.getString(R.string.fast_agent_reconnecting_action),
            banner.findViewById<TextView>(R.id.fastAgentReconnectLabel).text.toString())
    }
}
