/*
 * Tests whether a touch point, with coordinates truncated to whole pixels, lies inside an entry's
 * bounds; mode 0 casts entries to TouchTargetEntry, other modes to TouchAreaEntry.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.MotionEvent
import touch.TouchAreaEntry

internal class TouchHitFilter(private val event: MotionEvent, private val mode: Int) : (Any) -> Boolean {
    override fun invoke(entry: Any): Boolean = when (mode) {
        0 -> (entry as TouchTargetEntry).bounds.contains(event.x.toInt(), event.y.toInt())
        else -> (entry as TouchAreaEntry).bounds.contains(event.x.toInt(), event.y.toInt())
    }
}
