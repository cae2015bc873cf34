/*
 * Full-screen scrim that inflates the guide layout and closes through its button, a tap or an
 * upward swipe. The dismissed flag is shared by all three paths, so onDismiss fires at most once,
 * whichever comes first. Callbacks must be set before the user acts, or those events are lost.
 */
package app.guide

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.jalderel.ai.R
import kotlin.math.abs

/**
 * 首页引导浮层：点按钮、轻点或向上划动即关闭，onDismiss 只回调一次。
 */
class HomeGuideOverlay(context: Context) : FrameLayout(context) {

    /**
     * Runs on every qualifying upward swipe, even after dismissal.
     */
    var onSwipeUp: (() -> Unit)? = null
    var onDismiss: (() -> Unit)? = null

    /**
     * Movement under this many pixels on both axes counts as a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    // 上划判定距离：48dp
    private val swipeDistance = (48 * resources.displayMetrics.density).toInt()
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var dismissed = false

    init {
        setBackgroundResource(R.color.home_guide_scrim)
        isClickable = true
        isFocusable = true
        LayoutInflater.from(context).inflate(R.layout.view_home_guide_overlay, this, true)
        findViewById<View>(R.id.guide_got_it).setOnClickListener {
            if (!dismissed) {
                dismissed = true
                onDismiss?.invoke()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Returning true here is what lets the view receive the matching UP event.
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                touchStartY = event.y
                return true
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - touchStartX
                val dy = event.y - touchStartY
                // A swipe needs dy beyond -48dp and more vertical than horizontal: at density 2,
                // dy=-120 with dx=30 passes, while dy=-90 fails.
                if (dy < -swipeDistance && abs(dy) > abs(dx)) {
                    onSwipeUp?.invoke()
                    if (!dismissed) {
                        dismissed = true
                        onDismiss?.invoke()
                    }
                } else if (abs(dx) < touchSlop && abs(dy) < touchSlop && !dismissed) {
                    dismissed = true
                    onDismiss?.invoke()
                }
                return true
            }
            else -> return super.onTouchEvent(event)
        }
    }
}
