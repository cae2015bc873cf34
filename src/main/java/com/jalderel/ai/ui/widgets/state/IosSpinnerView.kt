/*
 * Draws a ring of spokes around the view center and animates it by advancing a step counter from a
 * self-reposting runnable that redraws the view on each tick. The runnable loop starts when the
 * view is attached and is removed on detach, so the spinner only ticks while it is in a window.
 * onDraw derives each spoke's opacity from how many steps it trails the current step.
 */
package com.jalderel.ai.ui.widgets.state

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import kotlin.math.min

/**
 * iOS 风格菊花(activity indicator)：12 根圆角辐条环形排布，每帧最亮一根，其余按
 * 拖尾差值递减透明度；约 12 帧/秒。颜色随辐条画笔(默认白色)。
 */
class IosSpinnerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs, 0) {

    private companion object {
        const val spokeCount = 12

        /** 拖尾透明度递减的渐近下限 alpha。*/
        const val restAlpha = 0.15f
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private val rect = RectF()

    /** 当前最亮的辐条序号。*/
    @JvmField var currentStep = 0

    /** 每帧间隔 ≈ 83ms(~12fps)。*/
    @JvmField val frameDelayMs = 83L

    /** attach/detach 时入队/撤销的帧 tick；用命名实例确保 removeCallbacks 能配对撤销。*/
    private val tickRunnable: Runnable = Runnable {
        // Wraps after the last spoke, so the brightest index cycles 0 to 11; since each spoke is
        // drawn one step further clockwise, the highlight travels clockwise.
        currentStep = (currentStep + 1) % spokeCount
        invalidate()
        postDelayed(tickRunnable, frameDelayMs)
    }

    /** 改辐条主色，下一帧生效。*/
    fun setSpokeColor(@ColorInt color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 入队前撤销旧帧：防连续 attach/detach 多入队导致帧回调叠加、转速翻倍。
        removeCallbacks(tickRunnable)
        postDelayed(tickRunnable, frameDelayMs)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tickRunnable)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(cx, cy)
        // 辐条参数按半径比例缩放。
        val spokeWidth = radius * 0.100f
        val spokeInner = radius * 0.320f          // 辐条内端距中心
        val spokeLength = radius * 0.380f         // 辐条长度
        // For a 40px square view: radius 20, spoke width 2, and each spoke runs from 6.4px to 14px
        // from the center.
        val outer = spokeInner + spokeLength
        val half = spokeWidth / 2f

        canvas.save()
        canvas.translate(cx, cy)
        // 第0根在正上方。
        for (i in 0 until spokeCount) {
            // Adding spokeCount keeps the difference non-negative: with currentStep 2 and i 5 this
            // gives 9.
            val elapsed = (currentStep - i + spokeCount) % spokeCount
            val t = elapsed.toFloat() / spokeCount           // 0=最亮, 接近1=最淡
            // Trail example: 0 steps behind gives 255, 6 gives 146 and 11 gives 56, so the
            // faintest spoke never drops as low as restAlpha times 255 (38).
            val alpha = ((1f - t * (1f - restAlpha)) * 255)
                .toInt().coerceIn(0, 255)
            paint.alpha = alpha
            rect.set(-spokeWidth / 2f, -outer, half, -spokeInner)
            canvas.drawRoundRect(rect, half, half, paint)
            canvas.rotate(360f / spokeCount)
        }
        canvas.restore()
    }
}
