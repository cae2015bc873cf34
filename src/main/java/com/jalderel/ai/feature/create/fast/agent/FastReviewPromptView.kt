/*
 * Inflates a row with a label and a continue action, whose tappable FrameLayout wraps the continue
 * text. updateReviewState is the single entry point for showing or hiding the row, enabling or
 * disabling the action, and wiring its callback. The enabled flag drives three things together:
 * the enabled state of both views, whether a click listener is attached, and the accessibility
 * state description.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import com.jalderel.ai.R
import ui.TextViewUtils
import accessibility.AccessibilityHelper

internal class FastReviewPromptView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    /**
     * This is the tappable area, and it carries the click listener, the content description and
     * the state description.
     */
    private val touchTarget: FrameLayout
    private val continueLabel: TextView

    init {
        // Attaching to this view means the layout's children become direct children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_fast_agent_review_prompt, this, true)
        val label = findViewById<TextView>(R.id.fastAgentReviewLabel)
        touchTarget = findViewById(R.id.fastAgentReviewContinueTouchTarget)
        continueLabel = findViewById(R.id.fastAgentReviewContinue)
        TextViewUtils.setLineHeight(label, resources.getDimensionPixelSize(R.dimen.fast_text_caption_2_line_height))
        TextViewUtils.setLineHeight(continueLabel, resources.getDimensionPixelSize(R.dimen.fast_text_caption_2_line_height))
        AccessibilityHelper.makeAccessible(touchTarget)
        // Screen readers announce this string for the tappable area.
        touchTarget.contentDescription = context.getString(R.string.fast_agent_continue)
    }

    fun updateReviewState(visible: Boolean, enabled: Boolean, onContinue: () -> Unit) {
        isVisible = visible
        touchTarget.isEnabled = enabled
        // The label is enabled along with the touch target so that its enabled-state styling
        // follows the action.
        continueLabel.isEnabled = enabled
        touchTarget.setOnClickListener(if (enabled) {
            // A new listener is created on each call, so the most recent onContinue replaces any
            // earlier one.
            View.OnClickListener { onContinue() }
        } else {
            null
        })
        // Announce the disabled state to accessibility services; cleared when enabled.
        ViewCompat.setStateDescription(touchTarget, if (!enabled) context.getString(R.string.fast_disabled) else null)
    }

    private companion object {
        private const val UNSET_FLAGS = 0
    }
}
