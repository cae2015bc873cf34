/*
 * Draws a rounded progress bar directly on the canvas, and also exposes it under the
 * FastAgentProgressView alias.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

import androidx.core.content.ContextCompat
import com.jalderel.ai.R

/**
 * Rounded horizontal bar: a full-width track with a fill covering [progress] percent of the width.
 */
class ProgressBarView(context: Context) : View(context, null, 0) {

    /**
     * Expected 0..100; assigning it does not redraw, so callers must invalidate the view
     * afterwards.
     */
    var progress = 0 // 0~100
    val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.fast_inverse_white_9)
    }
    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.fast_primary_blue)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Using half the height as the corner radius makes both ends fully round.
        val radius = height / 2f
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        // Draw track
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        // Draw fill
        if (progress > 0) {
            // Narrows the same rect rather than allocating another; e.g. width 200 and progress 25
            // give a right edge of 5000 / 100f = 50.
            rect.right = width * progress / 100f
            canvas.drawRoundRect(rect, radius, radius, fillPaint)
        }
    }

}
typealias FastAgentProgressView = ProgressBarView
