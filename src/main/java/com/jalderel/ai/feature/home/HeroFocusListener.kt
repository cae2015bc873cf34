package com.jalderel.ai.feature.home

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Feeds the feed pager's touch events to [detector] (horizontal swipes switch tabs); the events
 * still reach the pager.
 */
class HeroFocusListener(private val detector: GestureDetector) : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        return false
    }
}
