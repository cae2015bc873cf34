/*
 * Pads the workspace header and footer whenever window insets are dispatched. The header clears
 * the status bar. The footer's bottom padding uses the largest of the navigation bar, the keyboard
 * and a fixed minimum.
 */
package com.jalderel.ai.feature.create.workspace

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.FourSlotBinding

class WorkspaceInsetsListener(
    private val headerContainer: FrameLayout,
    private val topOffset: Int,
    private val footerContainer: LinearLayout,
    private val bottomOffset: Int,
    private val fabController: FourSlotBinding,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
        val navigationBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        // Top padding is rebuilt from topOffset on every pass, so repeated dispatches don't add
        // up. For example, 16 + 24 gives 40. The other three sides keep their current padding.
        headerContainer.setPadding(
            headerContainer.paddingLeft,
            topOffset + statusBars.top,
            headerContainer.paddingRight,
            headerContainer.paddingBottom,
        )
        // This takes the largest value rather than the sum. With a navigation bar of 48, a
        // keyboard of 300 and an offset of 16, the footer gets 300.
        footerContainer.setPadding(
            footerContainer.paddingLeft,
            footerContainer.paddingTop,
            footerContainer.paddingRight,
            maxOf(navigationBottom, imeBottom, bottomOffset),
        )
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }
}
