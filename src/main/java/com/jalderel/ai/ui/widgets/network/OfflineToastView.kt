/*
 * Shows a horizontal offline banner, and adds a retry action after the inflated message layout.
 * The retry TextView is built in code and starts hidden. Its click forwards to whatever listener
 * is current when the tap happens. Retry visibility is worked out only when onRetryListener is
 * assigned, using the state at that moment, and a later change to state does not update it. So set
 * state before assigning the listener.
 */
package com.jalderel.ai.ui.widgets.network

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.jalderel.ai.R
import connectivity.OfflineToastState

class OfflineToastView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs, 0) {

    val messageView: TextView
    val retryView: TextView

    var onRetryListener: (() -> Unit)? = null
        set(value) {
            field = value
            // Retry shows only with a listener and a state other than RETRYING or RECOVERED. For
            // example, assigning a listener while OFFLINE shows it, and assigning null hides it.
            retryView.isVisible = value != null && state != OfflineToastState.RETRYING && state != OfflineToastState.RECOVERED
        }

    var state: OfflineToastState = OfflineToastState.OFFLINE

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = ContextCompat.getDrawable(context, R.drawable.bg_offline_toast)

        // Uses the system display density, so 14 dp becomes 42 px of padding at density 3.
        val horizontalPadding = (14f * Resources.getSystem().displayMetrics.density).toInt()
        setPadding(horizontalPadding, 0, horizontalPadding, 0)
        minimumHeight = (46f * Resources.getSystem().displayMetrics.density).toInt()

        LayoutInflater.from(context).inflate(R.layout.view_offline_toast, this, true)
        messageView = findViewById(R.id.tvOfflineMessage)
        // retryView is added after inflation, so it sits at the end of the row, after the inflated
        // message content.
        retryView = TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT,
            ).apply {
                marginStart = (8f * resources.displayMetrics.density).toInt()
            }
            gravity = Gravity.CENTER
            minimumWidth = (48f * resources.displayMetrics.density).toInt()
            setText(R.string.chat_retry)
            setTextAppearance(R.style.TextAppearance_App_SemiBold)
            setTextColor(ContextCompat.getColor(context, R.color.brand_blue_lighter))
            isVisible = false
            setOnClickListener { onRetryListener?.invoke() }
        }
        addView(retryView)
    }
}
