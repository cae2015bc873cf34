/*
 * Fades in and sharpens spanned text: revealProgress scales the paint's alpha up and shrinks a
 * blur mask down to nothing.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.graphics.BlurMaskFilter
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

import kotlin.math.roundToInt

internal class FadeSpan(val blurRadius: Float) : CharacterStyle(), UpdateAppearance {
    /**
     * Expected within 0..1; a new value shows only after the text view holding the span is
     * invalidated.
     */
    var revealProgress: Float = 0f

    override fun updateDrawState(textPaint: TextPaint) {
        val alpha = (textPaint.alpha * revealProgress).roundToInt() // Scale the paint's alpha by the reveal progress
        textPaint.alpha = alpha
        val blur = (1f - revealProgress) * blurRadius
        // Example: blurRadius 8 at progress 0.5 blurs by 4; a blur of 0.1 or less clears the
        // filter so revealed text draws sharp.
        if (blur > 0.1f) {
            textPaint.maskFilter = BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL)
        } else {
            textPaint.maskFilter = null
        }
    }
}
