package com.jalderel.ai.ui.widgets.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

/**
 * Dimmed overlay that covers the chat surface and shows an error message with an
 * acknowledge button. Starts hidden.
 */
class ChatErrorOverlay constructor(
    context: Context,
    attrs: AttributeSet?,
) : FrameLayout(context, attrs, 0) {

    private val messageView: TextView

    /** Called when the user acknowledges the error. */
    var onAck: (() -> Unit)? = null

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.overlay_dimmer))
        // Clickable and focusable so taps on the dimmed area are consumed here and never reach the
        // chat views underneath.
        isClickable = true
        isFocusable = true

        LayoutInflater.from(context).inflate(R.layout.view_chat_error_overlay, this, true)
        messageView = findViewById(R.id.tvErrorOverlayMessage)
        findViewById<TextView>(R.id.btnErrorOverlayOk).setOnClickListener {
            onAck?.invoke()
        }

        // Starts hidden; the host must make it visible to show an error.
        visibility = View.GONE
    }

    fun setMessage(msg: String?) {
        // A null message falls back to the generic error string, so the overlay never shows blank
        // text.
        messageView.text = msg ?: context.getString(R.string.chat_error_overlay_generic)
    }
}
