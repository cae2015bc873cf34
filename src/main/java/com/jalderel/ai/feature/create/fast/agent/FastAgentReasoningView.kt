/*
 * Shows one reasoning part of an agent message as a header above a scrollable markdown body; the
 * header holds a spinning icon, a shimmering title and a chevron. The constructor inflates the
 * layout and styles the views once. bind then reflects the part's streaming flag and the caller's
 * expanded flag and routes header clicks to onToggle. While streaming, the title shines and the
 * icon spins; once finished, both settle to static white styling.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import helpers.setAgentStateSelector

class FastAgentReasoningView(
    context: Context,
) : LinearLayout(context, null, 0) {
    /**
     * Inflation must come first: the property initializers below run in declaration order after
     * this block and look up views that exist only once the layout is attached.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_fast_agent_reasoning_part, this, true)
    }

    val headerView: View = findViewById(R.id.fastAgentReasoningHeader)
    internal val iconView: FastAgentSpinningImageView =
        findViewById(R.id.fastAgentReasoningIcon)
    internal val titleView: FastAgentShinyTextView =
        findViewById(R.id.fastAgentReasoningTitle)
    val bodyView: TextView = findViewById(R.id.fastAgentReasoningBody)
    val chevronView: ImageView = findViewById(R.id.fastAgentReasoningChevron)

    init {
        titleView.baseColor = R.color.fast_primary_green
        titleView.highlightColor = R.color.fast_primary_blue_soft
        // At construction the title has not been laid out, so its width is still 0 here.
        titleView.updateGradient(titleView.width)
        TextViewCompat.setLineHeight(
            titleView,
            resources.getDimensionPixelSize(R.dimen.fast_text_body_1_line_height),
        )
        TextViewCompat.setLineHeight(
            bodyView,
            resources.getDimensionPixelSize(R.dimen.fast_text_caption_2_line_height),
        )
        // The body is capped in height and scrolls inside itself when its text is longer.
        bodyView.maxHeight = resources.getDimensionPixelSize(R.dimen.fast_agent_reasoning_body_max_height)
        bodyView.isVerticalScrollBarEnabled = true
        bodyView.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        headerView.setAgentStateSelector()
        headerView.post(androidx.activity.PostedRunnable(this, 8))
    }

    fun bind(
        part: FastMessagePart.Reasoning,
        expanded: Boolean,
        onToggle: () -> Unit,
    ) {
        val iconRes = if (part.streaming) {
            R.drawable.ic_fast_agent_thinking
        } else {
            R.drawable.ic_lucide_lightbulb
        }
        val iconColorRes = if (part.streaming) {
            R.color.fast_primary_green
        } else {
            R.color.fast_white_100
        }
        iconView.setSpinning(iconRes, iconColorRes, part.streaming)
        titleView.setText(
            if (part.streaming) {
                R.string.fast_agent_thinking_parent
            } else {
                R.string.fast_agent_thought_complete
            },
        )
        titleView.setShining(part.streaming)
        // A finished part drops any gradient shader left from shining so the title draws in plain
        // white.
        if (!part.streaming) {
            titleView.paint.shader = null
            titleView.setTextColor(ContextCompat.getColor(context, R.color.fast_white_100))
        }
        MarkdownTextStyler.getRenderer(context, FastAgentMarkdownAppearance.THINKING).renderMarkdown(bodyView, part.text)
        // Collapsing resets the body scroll so the next expand starts from the top.
        if (!expanded) {
            bodyView.scrollTo(0, 0)
        }
        // Blank text keeps the body hidden even when expanded.
        bodyView.isVisible = expanded && part.text.isNotBlank()
        chevronView.rotation = if (expanded) {
            resources.getInteger(R.integer.fast_agent_chat_chevron_expanded_rotation)
        } else {
            resources.getInteger(R.integer.fast_agent_chat_chevron_collapsed_rotation)
        }.toFloat()
        headerView.contentDescription = context.getString(R.string.fast_agent_toggle_reasoning)
        // The listener is replaced on every bind so clicks always call the latest onToggle.
        headerView.setOnClickListener { onToggle() }
    }
}
