/*
 * Runnable posted for later execution, where the token either guards or tags the work. For touch
 * regions, the token is the counter value TouchDelegateHelper just stored. The run therefore does
 * nothing if clearTouchDelegate or a newer schedule has moved that counter in the meantime.
 */
package com.jalderel.ai.ui.widgets.music

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import callbacks.CallbackHandle
import listeners.ListenerEvent
import listeners.ListenerHolder
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.roundToInt

/**
 * 按 kind 分派：0 注册扩展触摸区域，1 向监听器分发事件，其余投递到回调。
 */
internal class DeferredAction(
    private val token: Int,
    private val target: Any,
    private val kind: Int,
    private val payload: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val container = target as ViewGroup
                val liveToken = TouchDelegateHelper.delegateCounts[container]
                // 仅当期间没有新的注册或清除时才生效
                if (liveToken == token) {
                    @Suppress("UNCHECKED_CAST")
                    val touchTargets = payload as List<View>
                    // 48dp in pixels, which is 96 at density 2.0.
                    val minTouchSizePx = (48 * container.resources.displayMetrics.density).roundToInt()
                    val candidates = touchTargets
                        .filter { it.isShown && it.width > 0 && it.height > 0 }
                        .map { view ->
                            val bounds = Rect()
                            view.getDrawingRect(bounds)
                            // The drawing rect starts in the view's own coordinates and is
                            // converted to the container's. This requires the view to be a
                            // descendant of the container, or Android throws.
                            container.offsetDescendantRectToMyCoords(view, bounds)
                            val cx = bounds.exactCenterX()
                            val cy = bounds.exactCenterY()
                            // Only the missing size is padded, with any odd pixel going right or
                            // bottom. At 96px, a 30x20 view gets extraW 66 (left -33, right +33)
                            // and extraH 76 (top -38, bottom +38), and width 31 gives left -32,
                            // right +33. The centers come from the unpadded rect.
                            val extraW = maxOf(0, minTouchSizePx - bounds.width())
                            val extraH = maxOf(0, minTouchSizePx - bounds.height())
                            bounds.left -= (extraW / 2); bounds.right += (extraW - extraW / 2)
                            bounds.top -= (extraH / 2); bounds.bottom += (extraH - extraH / 2)
                            TouchTargetEntry(bounds, cx, cy, TouchDelegate(bounds, view))
                        }
                    container.touchDelegate = if (candidates.isEmpty()) null else ExpandedTouchDelegate(container, ArrayList<Any>(candidates))
                }
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val listeners = target as CopyOnWriteArraySet<ListenerHolder>
                val event = payload as ListenerEvent
                // Iteration runs over a snapshot of the set. Released holders are skipped, and a
                // token of -1 records no flag.
                listeners.forEach { holder ->
                    if (holder.released) return@forEach
                    if (token != -1) holder.flags.add(token)
                    holder.invoked = true
                    event.invoke(holder.listener)
                }
            }
            else -> (target as CallbackHandle).receiver.dispatch(token, payload)
        }
    }

}
