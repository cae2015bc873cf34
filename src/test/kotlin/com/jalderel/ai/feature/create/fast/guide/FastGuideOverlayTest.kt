/*
 * Places a FastGuideOverlay over a target view in a real activity and checks the spotlight and
 * tooltip geometry. The target is laid out at known bounds and the overlay is given that target
 * with a GuidePlacement. updatePosition then computes the padded highlight rectangle and the
 * tooltip's vertical offset from the dimension resources.
 */
package com.jalderel.ai.feature.create.fast.guide

import android.view.View
import android.widget.FrameLayout
import android.app.Activity
import org.robolectric.Robolectric
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FastGuideOverlayTest {

    /**
     * Measures the view at exactly the given size and places it at left, top.
     */
    private fun layOut(view: View, left: Int, top: Int, width: Int, height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(left, top, left + width, top + height)
    }

    @Test
    fun spotlightCoversTheTargetAndTheTooltipSitsBelowAButtonAboveAnInput() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val context = activity
        val root = FrameLayout(context)
        val target = View(context)
        val overlay = FastGuideOverlay(context)
        root.addView(target)
        root.addView(overlay)
        // Attached to a window, so the overlay reads real window positions.
        activity.setContentView(root)
        layOut(root, 0, 0, 1000, 2000)
        layOut(overlay, 0, 0, 1000, 2000)
        layOut(target, 100, 500, 200, 80)
        // The tooltip gets a 300 px height, which the above-the-target placement subtracts.
        layOut(overlay.tooltip, 0, 0, 1000, 300)
        // Read from resources so the expected values follow the app's dimensions.
        val pad = context.resources.getDimension(R.dimen.fast_guide_spotlight_padding)
        val gap = context.resources.getDimension(R.dimen.fast_guide_tooltip_gap)

        overlay.setTarget(target, GuidePlacement.BUTTON)
        overlay.updatePosition()
        // The highlight is the target's bounds, 100 to 300 across and 500 to 580 down, grown by
        // the padding on each side.
        val rect = overlay.spotlight.highlightRect!!
        assertEquals(100f - pad, rect.left, 0.01f)
        assertEquals(500f - pad, rect.top, 0.01f)
        assertEquals(300f + pad, rect.right, 0.01f)
        assertEquals(580f + pad, rect.bottom, 0.01f)
        // The reveal is complete right after updatePosition.
        assertEquals(1f, overlay.spotlight.revealProgress, 0f)
        // A BUTTON target gets the tooltip below the highlight, one gap down.
        assertEquals(rect.bottom + gap, overlay.tooltip.translationY, 0.01f)

        overlay.setTarget(target, GuidePlacement.INPUT)
        overlay.updatePosition()
        // An INPUT target gets the tooltip above: the highlight's top, minus the gap, minus the
        // 300 px tooltip.
        assertEquals(rect.top - gap - 300f, overlay.tooltip.translationY, 0.01f)

        // An input too near the top for the tooltip above it gets the tooltip below it.
        layOut(target, 100, 100, 200, 80)
        overlay.updatePosition()
        // Placing it above would put the tooltip at 100 - pad - gap - 300, which is above the
        // overlay's top, so it goes to 180 + pad + gap, below the highlight.
        assertEquals(180f + pad + gap, overlay.tooltip.translationY, 0.01f)

        // Without a target the hole is cleared and a position update changes nothing.
        overlay.setTarget(null, GuidePlacement.BUTTON)
        overlay.updatePosition()
        assertNull(overlay.spotlight.highlightRect)
        // The step table has no entry for the IDLE step.
        assertTrue(GuideTooltipView.STEP_INFO.keys.none { it.name == "IDLE" })
    }
}
