package com.jalderel.ai.feature.create.fast.agent

import android.view.View
import android.view.ViewGroup
import carousel.CarouselUpdateTask
import com.google.android.material.carousel.CarouselLayoutManager
import ui.adapters.DeferredLayoutTask
import ui.adapters.PickerController
import ui.adapters.PreviewLayoutMeasurer

/**
 * Kinds 5, 6 and the default of [LayoutChangeListener], moved here unchanged: media3's player-control
 * settings popup (PickerController), its minimal/stacked control layout (PreviewLayoutMeasurer,
 * DeferredLayoutTask) and material's CarouselLayoutManager; each reaches private state of the served
 * library, which installs its own layout listeners, and the app creates none of these kinds. The file
 * stays out of the build (README).
 */
class LayoutChangeListenerLibrary(val target: Any, val kind: Int) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
        when (kind) {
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
