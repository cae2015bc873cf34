/*
 * Holds a TouchDelegate together with its bounds Rect and centre coordinates.
 */
package com.jalderel.ai.ui.widgets.music

import android.graphics.Rect
import android.view.TouchDelegate

data class TouchTargetEntry(
    val bounds: Rect,
    val centerX: Float,
    val centerY: Float,
    val delegate: TouchDelegate,
)
