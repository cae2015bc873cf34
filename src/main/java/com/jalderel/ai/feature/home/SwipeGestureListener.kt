package com.jalderel.ai.feature.home

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Handles horizontal swipe gestures for tab switching.
 */
class SwipeGestureListener(
    private val minDistance: Float,
    private val homeFragment: HomeFragment
) : GestureDetector.SimpleOnGestureListener() {

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // e1 can be null when the detector never saw the down event; the fling is then ignored.
        if (e1 == null) return false

        // A swipe must be more horizontal than vertical, longer than minDistance and faster than
        // 200 px/s.
        val dx = e2.x - e1.x
        val dy = e2.y - e1.y

        // Check if it's a horizontal swipe (more horizontal than vertical)
        if (abs(dx) > abs(dy) && abs(dx) > minDistance && abs(velocityX) > 200) {
            val tabs = HomeTab.entries
            val currentTab = homeFragment.store.state.value.currentTab
            val currentIndex = tabs.indexOf(currentTab)

            if (dx > 0 && currentIndex > 0) {
                // Swipe right -> previous tab
                homeFragment.selectTab(currentIndex - 1)
                return true
            } else if (dx < 0 && currentIndex < tabs.size - 1) {
                // Swipe left -> next tab
                homeFragment.selectTab(currentIndex + 1)
            }
            // Consumes the fling even at the first or last tab, where no tab changes.
            return true
        }
        return false
    }
}
