/*
 * Builds a horizontal, vertically centered banner with its own background, fixed side padding and
 * minimum height, inflates its content, and forwards taps on the reconnect button to a callback
 * the host sets. If no callback is set, taps do nothing.
 */
package com.jalderel.ai.ui.widgets.chat

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

/**
 * Banner with a Reconnect button; taps are forwarded to [onReconnectClicked].
 */
class ChatReconnectCard constructor(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs, 0) {

    /** Set by the host to handle the Reconnect tap. */
    var onReconnectClicked: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = ContextCompat.getDrawable(context, R.drawable.bg_chat_reconnect_card)
        // Converts dp to px with the system display density, not the context's. At density 2.0
        // this gives 28 px of side padding and an 88 px minimum height.
        val hPad = (14f * Resources.getSystem().displayMetrics.density).toInt()
        setPadding(hPad, 0, hPad, 0)
        minimumHeight = (44f * Resources.getSystem().displayMetrics.density).toInt()
        LayoutInflater.from(context).inflate(R.layout.view_chat_reconnect_card, this, true)
        findViewById<TextView>(R.id.btnReconnect).setOnClickListener {
            onReconnectClicked?.invoke()
        }
    }
}
