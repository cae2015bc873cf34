/*
 * Builds a state-list background that reuses one tinted ColorDrawable for both the pressed and the
 * focused state.
 */
package helpers

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

/** Gives a tappable agent-chat row a faint highlight while pressed or focused. */
fun View.setAgentStateSelector() {
    val highlight = ColorDrawable(ContextCompat.getColor(context, R.color.fast_inverse_white_6))
    background = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), highlight)
        addState(intArrayOf(android.R.attr.state_focused), highlight)
        // The empty state set matches any state, so it goes last; the first matching entry wins.
        addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
    }
}
