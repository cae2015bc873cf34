/*
 * Builds a rounded, outlined frame that stacks a preview image under a state overlay for one
 * content card.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.WorkspacePreviewView
import app.image.AspectRatioImageView

internal class CardPreviewView(context: Context) : FrameLayout(context) {
    /**
     * card and requestId record what the view shows now, and image listeners compare against them
     * to discard stale loads.
     */
    var card: FastWorkspaceContentCard? = null
    var requestId: Int = 0

    val imageView = AspectRatioImageView(context).apply {
        setBackgroundColor(Color.BLACK)
        this@CardPreviewView.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Added after the image, so it draws on top of it.
     */
    val overlayView = WorkspacePreviewView(context, 1).apply {
        this@CardPreviewView.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    init {
        clipToOutline = true
        background = GradientDrawable().apply {
            // Converts 12dp to pixels and truncates, e.g. density 2.625 gives 31.5, stored as 31f.
            cornerRadius = (12 * resources.displayMetrics.density).toInt().toFloat()
            setColor(ContextCompat.getColor(context, R.color.fast_inverse_black))
            // The stroke width is truncated the same way, so at density 0.75 it becomes 0 and no
            // outline shows.
            setStroke(
                (1 * resources.displayMetrics.density).toInt(),
                ContextCompat.getColor(context, R.color.fast_outline_base)
            )
        }
    }
}
