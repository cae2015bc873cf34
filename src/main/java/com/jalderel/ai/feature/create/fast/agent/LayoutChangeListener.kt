/*
 * Adjusts several unrelated views whenever a watched view's bounds change, using one listener
 * class whose kind picks both the branch and the type that target is cast to. A kind paired with
 * the wrong target throws ClassCastException. Most branches compare the new bounds with the old
 * ones and act only on a real change. Some write LayoutParams directly, capping content at 343dp
 * with 16dp side margins, while others post their work to the view's queue so it runs after the
 * current layout pass instead of inside it. The library-side kinds (5, 6 and the default) stand in
 * LayoutChangeListenerLibrary.kt, out of the build (README).
 */
package com.jalderel.ai.feature.create.fast.agent

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.jalderel.ai.feature.create.fast.guide.FastGuideOverlay
import com.jalderel.ai.feature.create.fast.workspace.FastStoryboardWorkspaceView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspacePlayerLayout
import com.jalderel.ai.feature.create.fast.workspace.ReferencePanelView

class LayoutChangeListener(
    val target: Any,
    val kind: Int,
) : View.OnLayoutChangeListener {
    /**
     * The first four ints are the view's new left, top, right and bottom and the last four are its
     * previous ones, so sizes come from r - l and b - t.
     */
    override fun onLayoutChange(view: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
        when (kind) {
            0 -> {
                val adapter = target as AgentChatAdapter
                val oldHeight = ob - ot
                // An old height of 0 means the first layout, which is skipped, so only later
                // height changes notify the adapter; width changes never do.
                if (oldHeight > 0 && (b - t) != oldHeight) adapter.onItemSizeChanged()
            }
            1 -> (target as FastGuideOverlay).updatePosition()
            2 -> {
                val workspace = target as FastStoryboardWorkspaceView
                val newHeight = b - t
                val oldHeight = ob - ot
                if (newHeight != oldHeight) {
                    if (!workspace.hasShownNewActivity) {
                        // Removing before posting keeps at most one scroll pending, so several
                        // resizes before the next animation frame cause a single scroll, and only
                        // until the workspace has shown the new activity.
                        workspace.binding.scrollView.removeCallbacks(workspace.scrollToNewActivityRunnable)
                        workspace.binding.scrollView.postOnAnimation(workspace.scrollToNewActivityRunnable)
                    }
                }
            }
            3 -> {
                val panel = target as ReferencePanelView
                // The width is 343dp capped by the view width less 16dp per side and never
                // negative; at density 1 a 300px view gives min(343, 268) = 268, and a 20px view
                // gives 0.
                val targetWidth = panel.dpToPx(343)
                    .coerceAtMost((r - l - panel.dpToPx(16) * 2).coerceAtLeast(0))
                val params = panel.contentLayout.layoutParams as FrameLayout.LayoutParams
                if (params.width != targetWidth) {
                    params.width = targetWidth
                    panel.contentLayout.layoutParams = params
                }
            }
            4 -> {
                val layout = target as FastWorkspacePlayerLayout
                val targetWidth = layout.dpToPx(343)
                    .coerceAtMost((r - l - layout.dpToPx(16) * 2).coerceAtLeast(0))
                val widthParams = layout.contentLayout.layoutParams as FrameLayout.LayoutParams
                if (widthParams.width != targetWidth) {
                    widthParams.width = targetWidth
                    layout.contentLayout.layoutParams = widthParams
                }
                if (layout.player.parent === layout.contentLayout) {
                    // The player is resized only while it is a child of contentLayout, and its
                    // width is the content width less 16dp per side; at density 1 on a wide view,
                    // 343 becomes 311 and the height 311 * 175 / 311 = 175.
                    val playerWidth = (targetWidth - layout.dpToPx(16) * 2).coerceAtLeast(0)
                    // Player keeps a 311:175 aspect ratio
                    val playerHeight = playerWidth * 175 / 311
                    val playerParams = layout.player.layoutParams as LinearLayout.LayoutParams
                    if (playerParams.height != playerHeight) {
                        playerParams.height = playerHeight
                        layout.player.layoutParams = playerParams
                    }
                }
            }
        }
    }

}
