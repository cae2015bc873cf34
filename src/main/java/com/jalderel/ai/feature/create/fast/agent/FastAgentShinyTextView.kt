/*
 * Draws text through a horizontal LinearGradient twice the view's width, mostly base color with
 * one highlight band, and while shining a ValueAnimator moves the shader's local matrix so the
 * band sweeps across the text every two seconds. onSizeChanged rebuilds the gradient, and attach,
 * visibility and window visibility changes all go through updateAnimation. That method runs the
 * animator only when shining, a shader exists, the view is attached and visible, and system
 * animators are enabled; otherwise it cancels it and parks the band off the text.
 */
package com.jalderel.ai.feature.create.fast.agent

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalderel.ai.R

/**
 * Text view that sweeps a single highlight gradient across its text while shining.
 */
internal class FastAgentShinyTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /**
     * One Matrix is reset and reused on every offset update.
     */
    private val shaderMatrix = Matrix()

    /**
     * Null until the first positive-width layout; updateShaderOffset does nothing while it is
     * null.
     */
    private var shader: LinearGradient? = null

    private var shineAnimator: ValueAnimator? = null

    /**
     * A color resource id resolved only in updateGradient, so a change shows after the next
     * rebuild.
     */
    internal var baseColor = R.color.fast_primary_green

    internal var highlightColor = R.color.fast_primary_blue_soft

    private var shining = false

    internal fun updateShaderOffset(offset: Float) {
        val currentShader = shader ?: return
        shaderMatrix.reset()
        // The highlight sits at x = viewWidth within the 2×width gradient, so on screen it is at
        // (1.5 − 2·offset)·width. With width 100, offset 0 (also the rest) puts it at 150, off the
        // text, and offset 1 at −50.
        shaderMatrix.setTranslate((.5f - offset * 2f) * width, 0f)
        currentShader.setLocalMatrix(shaderMatrix)
        // The matrix change alone does not redraw, so the view is invalidated.
        invalidate()
    }

    fun updateGradient(viewWidth: Int) {
        // Zero width before layout builds nothing.
        if (viewWidth <= 0) return
        val base = ContextCompat.getColor(context, baseColor)
        val highlight = ContextCompat.getColor(context, highlightColor)
        // Stops put the peak at 0.5 and the band from 0.35 to 0.65; with width 100 the 200-wide
        // gradient has the band at 70–130, shown at 120–180 at rest, right of the text.
        val gradient = LinearGradient(
            0f,
            0f,
            viewWidth * 2f,
            0f,
            intArrayOf(base, base, highlight, base, base),
            floatArrayOf(0f, .35f, .5f, .65f, 1f),
            Shader.TileMode.CLAMP,
        )
        // The shader is applied at once, whether or not shining.
        paint.shader = gradient
        shader = gradient
        updateShaderOffset(0f)
        updateAnimation()
    }

    fun updateAnimation() {
        val shouldAnimate = shining && shader != null && isAttachedToWindow &&
            visibility == View.VISIBLE && windowVisibility == View.VISIBLE &&
            ValueAnimator.areAnimatorsEnabled()
        if (!shouldAnimate) {
            shineAnimator?.cancel(); shineAnimator = null
            updateShaderOffset(0f)
            return
        }
        // A running animator is left alone so its sweep does not restart.
        if (shineAnimator?.isRunning == true) return
        shineAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 2_000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { animation -> updateShaderOffset(animation.animatedValue as Float) }
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow(); updateAnimation()
    }

    override fun onDetachedFromWindow() {
        shineAnimator?.cancel(); shineAnimator = null
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh); updateGradient(w)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility); updateAnimation()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility); updateAnimation()
    }

    /**
     * Turning shining off leaves the shader on the paint; updateAnimation stops the sweep and
     * parks the band off the text.
     */
    fun setShining(value: Boolean) {
        shining = value
        if (value) paint.shader = shader
        updateAnimation()
    }
}
