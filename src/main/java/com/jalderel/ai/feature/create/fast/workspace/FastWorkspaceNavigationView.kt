/*
 * Builds a black full-screen view with one rounded card inside a vertical scroll. The card stacks
 * a tab-bar header, a fixed-height preview, a prompt area and a previous/next action row from top
 * to bottom. All layout is built in code in the constructor, with sizes given in dp and converted
 * through dpToPx. Child callbacks are forwarded to the mutable onClose, onPrevious and onNext
 * fields, and window insets pad the scroll view so the card clears the system bars.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.core.content.ContextCompat
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.WorkspacePreviewView

internal class FastWorkspaceNavigationView : FrameLayout {
    val headerView: WorkspaceTabBarView
    val previewView: CardPreviewView
    val detailView: WorkspacePromptView
    val actionView: WorkspacePreviewView
    
    /**
     * Child views capture lambdas that read these fields only when a click happens, so they can be
     * assigned or replaced after construction; a null field turns the click into a no-op.
     */
    @JvmField var onClose: (() -> Unit)? = null
    @JvmField var onPrevious: (() -> Unit)? = null
    @JvmField var onNext: (() -> Unit)? = null
    
    constructor(context: Context) : super(context) {
        setBackgroundColor(Color.BLACK)
        
        // --- ScrollView ---
        val scrollView = ScrollView(context).apply {
            isFillViewport = true
            // Padding added later for the system bars is not clipped, so content scrolls under the
            // bars instead of being cut off at the padding edge.
            clipToPadding = false
            isVerticalScrollBarEnabled = false
        }
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // --- Content Container (Scrollable) ---
        val scrollContainer = FrameLayout(context)
        scrollView.addView(scrollContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // --- Active Card (inside Scrollable Container) ---
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            clipToOutline = true // ★ 圓角裁切
            // Rounded background with an outline
            background = GradientDrawable().apply {
                cornerRadius = dpToPx(24).toFloat()
                setColor(ContextCompat.getColor(getContext(), R.color.fast_surface_secondary_alpha))
                setStroke(dpToPx(1), ContextCompat.getColor(getContext(), R.color.fast_outline_high))
            }
        }
        
        // The card is a fixed 343 dp wide and centred; at density 2.625 that is 900.375, truncated
        // by dpToPx to 900 px.
        val cardParams = LayoutParams(dpToPx(343), LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            topMargin = dpToPx(25)
        }
        scrollContainer.addView(card, cardParams)
        // The listener is given this view and the card and runs on every layout change of the
        // scroll container.
        scrollContainer.addOnLayoutChangeListener(AspectRatioLayoutListener(this, card))

        // --- Header ---
        headerView = WorkspaceTabBarView(
            context = context,
            onClose = { onClose?.invoke() }
        )
        card.addView(headerView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // --- Preview Section ---
        previewView = CardPreviewView(
            context = context
        )
        // The preview height is fixed at 175 dp, while its width follows the card minus 16 dp on
        // each side.
        val previewParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(175)).apply {
            marginStart = dpToPx(16)
            marginEnd = dpToPx(16)
        }
        card.addView(previewView, previewParams)

        // --- Content Section (For Text & Buttons) ---
        val contentContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        }
        
        // --- Info Section (Text) ---
        detailView = WorkspacePromptView(
            context = context
        )
        contentContainer.addView(detailView, LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            dpToPx(283)
        ))
        
        // --- Action Section ---
        val actionParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(48)).apply {
            topMargin = dpToPx(16)
        }
        
        actionView = WorkspacePreviewView(
            context = context,
            onPrevious = { onPrevious?.invoke() },
            onNext = { onNext?.invoke() }
        )
        contentContainer.addView(actionView, actionParams)

        // Add content container to main card
        card.addView(contentContainer, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // Apply insets to ScrollView
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the top and bottom system-bar insets become padding, and left and right are
            // ignored; the insets are returned unchanged for further dispatch.
            scrollView.updatePadding(top = systemBars.top, bottom = systemBars.bottom)
            insets
        }
        // Requests an insets pass now, because the listener only fires when insets are dispatched.
        ViewCompat.requestApplyInsets(this)
    }
    
    /**
     * Scales by display density and truncates toward zero, so fractional pixels are dropped rather
     * than rounded.
     */
    fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }
}
