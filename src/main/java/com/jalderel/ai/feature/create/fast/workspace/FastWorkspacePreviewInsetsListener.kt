/*
 * Moves preview dialog views clear of the system bars each time insets are dispatched. One margin
 * becomes the top bar inset plus a spacing dimension, another becomes the bottom inset, and a
 * third becomes the bottom inset plus 88dp. The container is then asked to lay out again so the
 * new margins take effect.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.view.View
import android.widget.FrameLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.jalderel.ai.R

/**
 * Applies system-bar insets to the preview dialog's top and bottom margins.
 */
class FastWorkspacePreviewInsetsListener(
    val previewFragment: FastWorkspaceMediaPreviewDialogFragment,
    val topMarginParams: FrameLayout.LayoutParams,
    val bottomInsetParams: FrameLayout.LayoutParams,
    val bottomOffsetParams: FrameLayout.LayoutParams,
    val container: FrameLayout,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        topMarginParams.topMargin = systemBars.top + previewFragment.resources.getDimensionPixelSize(R.dimen.fast_space_3xl)
        bottomInsetParams.bottomMargin = systemBars.bottom
        // Multiplying 88 by the screen density converts dp to pixels, so density 3.0 gives 264 px
        // above the bottom inset.
        bottomOffsetParams.bottomMargin = systemBars.bottom + (88 * previewFragment.resources.displayMetrics.density).toInt()
        container.requestLayout()
        // Returns the insets unchanged, so this listener does not consume them.
        return insets
    }
}
