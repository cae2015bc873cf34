/*
 * Schedules enlarged touch regions for a container's targets through a posted DeferredAction. A
 * per-container counter is bumped by every schedule or clear, so only the newest posted work takes
 * effect.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.View
import android.view.ViewGroup
import java.util.WeakHashMap

object TouchDelegateHelper {

    /**
     * Weak keys let containers that are no longer referenced be collected. A missing entry counts
     * as 0, so the first token is 1.
     */
    internal val delegateCounts = WeakHashMap<ViewGroup, Int>()

    fun clearTouchDelegate(container: ViewGroup) {
        val next = (delegateCounts[container] ?: 0) + 1
        delegateCounts[container] = next
        container.touchDelegate = null
    }

    /**
     * 让每个可见目标至少拥有 48x48dp 的触摸区域：在下一帧用扩展后的 TouchDelegate 接管命中，
     * 期间可通过 clearTouchDelegate() 使其失效。
     */
    fun scheduleTouchDelegate(container: ViewGroup, targets: List<View>) {
        val snapshot = targets.toList()
        val token = (delegateCounts[container] ?: 0) + 1
        delegateCounts[container] = token
        container.post(DeferredAction(token, container, 0, snapshot))
    }

    fun install(container: ViewGroup, targets: List<View>) = scheduleTouchDelegate(container, targets)

}
