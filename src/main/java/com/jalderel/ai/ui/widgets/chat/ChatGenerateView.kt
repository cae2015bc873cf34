/*
 * Inflates the generate-chat layout into a vertical column and exposes its reconnect card, message
 * list, attachment rail and input controls as public fields for a host to wire up. When attached
 * to a window it installs an insets listener that sets the bottom padding to the system bar inset
 * plus the padding the view had before any insets were applied, then asks for a fresh insets pass.
 * The original padding is captured lazily on first attach, so repeated inset dispatches replace
 * the inset part rather than stacking it.
 */
package com.jalderel.ai.ui.widgets.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

/**
 * Chat view for generate flows. Composed of:
 *   - reconnect card (banner)
 *   - message list (RecyclerView)
 *   - attachment rail
 *   - input card (EditText + Send + attach button)
 */
class ChatGenerateView constructor(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs, 0) {

    val chatReconnectCard: ChatReconnectCard
    val rvMessages: RecyclerView
    val attachmentRail: LinearLayout
    val inputCard: ConstraintLayout
    val etInput: EditText
    val btnInputSend: TextView
    val btnAddImage: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_chat_generate, this, true)

        chatReconnectCard = findViewById(R.id.chatReconnectCard)
        rvMessages = findViewById(R.id.rvMessages)
        attachmentRail = findViewById(R.id.attachmentRail)
        inputCard = findViewById(R.id.inputCard)
        etInput = findViewById(R.id.etInput)
        btnInputSend = findViewById(R.id.btnInputSend)
        btnAddImage = findViewById(R.id.btnAddImage)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applySystemBarsHandling()
    }

    private fun applySystemBarsHandling() {
        // Reading the lazy value here fixes it on first attach, before the listener has changed
        // the padding. For example, a 16 px base with a 48 px navigation bar gives 64 px, and a
        // later attach still gives 64 px, not 112.
        val paddingBottom = basePaddingBottom

        // Keeps the base bottom padding and adds the system bar inset on top of it.
        val bottomInsetsListener = androidx.core.view.OnApplyWindowInsetsListener { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, paddingBottom + systemBars.bottom)
            insets
        }

        ViewCompat.setOnApplyWindowInsetsListener(this, bottomInsetsListener)

        // Without this request the new listener would not run until the system next dispatches
        // insets.
        this.requestApplyInsets()
    }

    private val basePaddingBottom by lazy {
        paddingBottom
    }
}
