/*
 * On each layout pass of the observed view, sizes the video container and then the preview inside
 * it. The container width is the laid-out width minus 16dp on each side, capped at 343dp. The
 * preview height follows from that width. Layout params are only rewritten when a value changes,
 * so a pass that changes nothing does not queue another layout.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.updateLayoutParams
import kotlin.math.min

internal class AspectRatioLayoutListener(
    private val layoutHost: PreviewLayoutHost,
    private val videoContainer: LinearLayout,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        val availableWidth = right - left - layoutHost.dpToPx(16) * 2
        val previewView = layoutHost.previewView
        val maxPreviewWidth = layoutHost.dpToPx(343)
        // Negative space clamps to 0; e.g. at 3px per dp, 1080 - 96 = 984, under the 1029 cap, so
        // the width is 984.
        val targetWidth = min(maxPreviewWidth, availableWidth.coerceAtLeast(0))
        if (videoContainer.layoutParams.width != targetWidth) {
            videoContainer.updateLayoutParams<FrameLayout.LayoutParams> {
                width = targetWidth
            }
        }
        // Preview keeps a 311:175 aspect ratio inside the container's horizontal padding.
        val targetHeight = ((targetWidth - layoutHost.dpToPx(16) * 2).coerceAtLeast(0) * 175) / 311
        // With width 984 the height is (984 - 96) * 175 / 311 = 499 after integer division.
        if (previewView.layoutParams.height != targetHeight) {
            previewView.updateLayoutParams<LinearLayout.LayoutParams> {
                height = targetHeight
            }
        }
    }
}
internal typealias PreviewLayoutHost = FastWorkspaceNavigationView
