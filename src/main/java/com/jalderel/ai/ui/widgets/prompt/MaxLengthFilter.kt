/*
 * Caps a field at maxLength characters; kind 0 targets PromptEditText and any other kind targets
 * PromptEditorView, and each branch reports overflow to its target. Input that fits returns null
 * and is kept unchanged, input with no room becomes empty, and anything else is cut to the space
 * left.
 */
package com.jalderel.ai.ui.widgets.prompt

import android.text.InputFilter
import android.text.Spanned
import android.view.View

class MaxLengthFilter(
    private val target: View,
    private val maxLength: Int,
    private val kind: Int
) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        when (kind) {
            0 -> {
                val editText = target as PromptEditText
                // For example, dest length 498 with 2 characters replaced keeps 496, so maxLength
                // 500 leaves 4 and a 10-character paste is cut to 4.
                val retainLength = dest.length - (dend - dstart)
                val spaceLeft = maxLength - retainLength
                if (spaceLeft <= 0) {
                    // Deletions have an empty source, so returning an empty string still lets them
                    // through, and they raise no notice.
                    if (end > start) editText.notifyOverflowThrottled()
                    return ""
                }
                if (spaceLeft >= end - start) {
                    return null
                }
                editText.notifyOverflowThrottled()
                var keepEnd = start + maxOf(spaceLeft, 0)
                // Stepping back over a high surrogate keeps a surrogate pair from being split.
                if (keepEnd > start && source[keepEnd - 1].isHighSurrogate()) keepEnd--
                return source.subSequence(start, keepEnd)
            }

            else -> {
                val editorView = target as PromptEditorView
                val retainLength = dest.length - (dend - dstart)
                val spaceLeft = maxLength - retainLength
                if (spaceLeft <= 0) {
                    if (end > start) PromptEditorView.fireOverflowCallback(editorView)
                    return ""
                }
                if (spaceLeft >= end - start) {
                    return null
                }
                PromptEditorView.fireOverflowCallback(editorView)
                val actualEnd = start + spaceLeft
                // A trailing high surrogate is trimmed only when more than one character fits.
                val safeEnd = if (source[actualEnd - 1].isHighSurrogate() && spaceLeft > 1) {
                    actualEnd - 1
                } else {
                    actualEnd
                }
                return source.subSequence(start, safeEnd)
            }
        }
    }
}
