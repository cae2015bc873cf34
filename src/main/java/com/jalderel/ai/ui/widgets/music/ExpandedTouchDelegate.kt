package com.jalderel.ai.ui.widgets.music

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import touch.TouchAreaEntry

/**
 * The parent-only constructor uses mode 1 with TouchAreaEntry items added through addEntry. The
 * list constructor uses mode 0 with TouchTargetEntry items.
 */
internal class ExpandedTouchDelegate : TouchDelegate {
    private val mode: Int
    private val entries: ArrayList<Any>
    private var activeTarget: Any? = null
    constructor(parent: View) : super(Rect(), parent) {
        mode = 1
        entries = arrayListOf()
    }
    constructor(parent: View, entries: ArrayList<Any>) : super(Rect(), parent) {
        mode = 0
        this.entries = entries
    }
    fun addEntry(target: View, bounds: Rect): Unit {
        // The bounds are copied, so later changes to the caller's Rect do not move the hit area.
        entries.add(TouchAreaEntry(Rect(bounds), TouchDelegate(Rect(bounds), target)))
    }
    // On ACTION_DOWN, picks the hit entry whose center lies closest to the touch point.
    override fun onTouchEvent(event: MotionEvent): Boolean = when (mode) {
        0 -> {
            // A target is chosen only on ACTION_DOWN. A touch that hits no
            // entry leaves the target null, so the gesture goes unhandled.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                activeTarget = entries.asSequence().filter(TouchHitFilter(event, 0)).minByOrNull { entry ->
                    val centerX = (entry as TouchTargetEntry).centerX
                    val dx = event.x - centerX
                    val centerY = entry.centerY
                    val dy = event.y - centerY
                    dx * dx + dy * dy
                }
            }
            val currentTarget = activeTarget as TouchTargetEntry?
            val handled = currentTarget?.delegate?.onTouchEvent(event) ?: false
            // Until UP or CANCEL arrives, every event goes to the target
            // chosen on DOWN, even after it leaves its bounds.
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                activeTarget = null
            }
            handled
        }
        else -> {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                val selectedEntry = entries.asSequence().filter(TouchHitFilter(event, 1)).minByOrNull { entry ->
                    val centerX = (entry as TouchAreaEntry).bounds.exactCenterX()
                    val dx = event.x - centerX
                    val centerY = entry.bounds.exactCenterY()
                    val dy = event.y - centerY
                    dx * dx + dy * dy
                } as TouchAreaEntry?
                activeTarget = selectedEntry?.delegate
            }
            when (val currentTarget = activeTarget) {
                is TouchDelegate -> {
                    val handled = currentTarget.onTouchEvent(event)
                    if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                        activeTarget = null
                    }
                    handled
                }
                else -> false
            }
        }
    }
}
