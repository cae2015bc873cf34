package com.jalderel.ai.feature.create.mvagent

import android.text.style.ClickableSpan
import android.view.View

/** A link span that runs the given action when tapped. */
class ActionClickableSpan(private val action: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = action()
}
