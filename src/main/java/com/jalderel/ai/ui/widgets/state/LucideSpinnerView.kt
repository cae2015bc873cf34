/*
 * Spins the image endlessly by animating the view's rotation property with an ObjectAnimator that
 * is created on attach and cancelled and discarded on detach.
 */
package com.jalderel.ai.ui.widgets.state

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView

/**
 * Lucide 风格等待动画：将图片匀速(linear)顺时针 0→360° 旋转、无加减速，
 * 无限期循环直到 detach 取消。
 */
class LucideSpinnerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs, 0) {

    private var spinAnimator: ObjectAnimator? = null

    /** 每转一圈用时(毫秒);默认 1 秒。*/
    var spinDurationMs: Long = 1000L
        set(value) {
            field = value
            spinAnimator?.duration = value   // 已绑定的动画即时生效
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skips a second start while an animator exists; after a detach it is null, so reattaching
        // builds a fresh animator that restarts from 0 degrees.
        if (spinAnimator != null) return
        spinAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
            duration = spinDurationMs
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    override fun onDetachedFromWindow() {
        spinAnimator?.cancel()
        spinAnimator = null
        super.onDetachedFromWindow()
    }
}
