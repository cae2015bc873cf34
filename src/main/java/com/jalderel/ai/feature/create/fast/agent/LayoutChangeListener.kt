/*
 * Adjusts several unrelated views whenever a watched view's bounds change, using one listener
 * class whose kind picks both the branch and the type that target is cast to. A kind paired with
 * the wrong target throws ClassCastException. Most branches compare the new bounds with the old
 * ones and act only on a real change. Some write LayoutParams directly, capping content at 343dp
 * with 16dp side margins, while others post their work to the view's queue so it runs after the
 * current layout pass instead of inside it.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import carousel.CarouselUpdateTask
import com.jalderel.ai.feature.create.fast.guide.FastGuideOverlay
import com.jalderel.ai.feature.create.fast.workspace.FastStoryboardWorkspaceView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspacePlayerLayout
import com.jalderel.ai.feature.create.fast.workspace.ReferencePanelView
import com.google.android.material.carousel.CarouselLayoutManager
import ui.adapters.DeferredLayoutTask
import ui.adapters.PickerController
import ui.adapters.PreviewLayoutMeasurer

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
                if (oldHeight > 0 && (b - t) != oldHeight) adapter.itemSizeListener()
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
            5 -> {
                val controller = target as PickerController
                val ox = controller.x
                val pw = controller.w
                // Only a change in width or height counts, not a pure move, and the refresh and
                // update run only while pw.isShowing is true.
                if (r - l != or - ol || b - t != ob - ot) {
                    if (pw.isShowing) {
                        controller.refreshLayout()
                        pw.update(view, controller.width - pw.width - ox, -pw.height - ox, -1, -1)
                    }
                }
            }
            6 -> {
                val measurer = target as PreviewLayoutMeasurer
                val containerWidth = measurer.container.width - measurer.container.paddingLeft - measurer.container.paddingRight
                val containerHeight = measurer.container.height - measurer.container.paddingBottom - measurer.container.paddingTop
                // Widths and heights exclude padding, previewHeight adds the preview's vertical
                // margins, and a null preview or footer counts as 0.
                val previewWidth = PreviewLayoutMeasurer.widthOf(measurer.preview) - (measurer.preview?.let { it.paddingLeft + it.paddingRight }?: 0)
                val previewHeight = (measurer.preview?.let { it.height + (((it.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params -> params.topMargin + params.bottomMargin } ?: 0)) } ?: 0) - (measurer.preview?.let { it.paddingTop + it.paddingBottom } ?: 0)
                val infoWidth = PreviewLayoutMeasurer.widthOf(measurer.header) + PreviewLayoutMeasurer.widthOf(measurer.subtitle)
                val minHeight = measurer.footer?.height?.plus(((measurer.footer?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params -> params.topMargin + params.bottomMargin } ?: 0)) ?: 0
                // Stacks when the container is no wider than the wider of the preview and the
                // header plus subtitle, or no taller than the preview plus twice the footer; for
                // example, a width of 360 against a header and subtitle totalling 380 stacks.
                val shouldStack = containerWidth <= maxOf(previewWidth, infoWidth) || containerHeight <= previewHeight + minHeight * 2
                if (measurer.stacked != shouldStack) {
                    measurer.stacked = shouldStack
                    // Task 1 is posted only when the stacked flag flips, so repeated layouts with
                    // the same outcome post nothing.
                    view.post(DeferredLayoutTask(measurer, 1))
                }
                // While the layout is side by side, any width change posts task 2, even if
                // stacking did not flip.
                if (!measurer.stacked && (r - l != or - ol)) {
                    view.post(DeferredLayoutTask(measurer, 2))
                }
            }
            else -> {
                val manager = target as CarouselLayoutManager
                // Any change of position or size, not just of size, posts CarouselUpdateTask with
                // 6.
                if (l != ol || t != ot || r != or || b != ob) view.post(CarouselUpdateTask(manager, 6))
            }
        }
    }

}
