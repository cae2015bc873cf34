package com.jalderel.ai.feature.create.fast.final_

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Keeps the fullscreen player's close button below the status bar (plus [closeTop]) and its
 * controls above the navigation bar, both inset by [horizontalPadding] from the sides.
 */
class FastFinalInsetsListener(
    private val dialog: FastFinalFullscreenPlayerDialogFragment,
    private val closeTop: Int,
    private val horizontalPadding: Int,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val binding = dialog.binding ?: return insets
        (binding.closeButton.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.topMargin = bars.top + closeTop
            params.marginStart = bars.left + horizontalPadding
            binding.closeButton.layoutParams = params
        }
        binding.controls.setPadding(
            bars.left + horizontalPadding,
            binding.controls.paddingTop,
            bars.right + horizontalPadding,
            bars.bottom,
        )
        return insets
    }
}
