/*
 * A centered text button for agent actions. Its look is fixed once at construction, and configure
 * sets its label, enabled state, primary or secondary background and click handler for each use.
 */
package com.jalderel.ai.feature.create.fast.agent

import accessibility.AccessibilityHelper
import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.jalderel.ai.R
import compat.ColorResolver

class ActionButtonView(context: Context) : TextView(context) {
    init {
        gravity = Gravity.CENTER
        includeFontPadding = false
        isClickable = true
        isFocusable = true
        minHeight = resources.getDimensionPixelSize(R.dimen.fast_minimum_touch_target)
        setPadding(resources.getDimensionPixelSize(R.dimen.fast_space_xl), 0, resources.getDimensionPixelSize(R.dimen.fast_space_xl), 0)
        setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Medium)
        // The textSize setter takes scaled pixels, so the pixel dimension is divided by
        // scaledDensity to convert it back; for example, 24 px at a scaledDensity of 2 gives 12
        // sp.
        textSize = resources.getDimension(R.dimen.fast_text_caption_2_size) / resources.displayMetrics.scaledDensity
        setTextColor(ColorResolver.getColor(context, R.color.fast_white_100))
        AccessibilityHelper.applyTo(this)
    }

    fun configure(label: String, enabled: Boolean, primary: Boolean, onClick: () -> Unit) {
        text = label
        isEnabled = enabled
        setBackgroundResource(if (primary) R.drawable.bg_fast_agent_action_primary else R.drawable.bg_fast_agent_action_secondary)
        // A disabled button has no listener at all, and the next line gives it a disabled state
        // description. Enabling the button clears that description again.
        setOnClickListener(if (enabled) FastViewClickListener(0, onClick) else null)
        ViewCompat.setStateDescription(this, if (enabled) null else context.getString(R.string.fast_disabled))
    }
}
