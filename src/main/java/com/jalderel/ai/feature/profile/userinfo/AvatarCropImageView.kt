/*
 * Shows the avatar picture under a fixed crop square and lets the user pan and pinch it.
 * drawMatrix maps bitmap pixels to view pixels and is assigned to imageMatrix after every change.
 * fitToCrop sets the smallest scale at which the picture covers the square and centres it there.
 * Drags translate the matrix and then constrainMatrix pulls it back; pinches go to
 * AvatarScaleListener. AvatarCropActivity reads drawMatrix and cropRect to work out which pixels
 * to cut.
 */
package com.jalderel.ai.feature.profile.userinfo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view of the avatar crop screen: the picture is pinched and dragged under a fixed centred
 * square ([cropRect]); it always covers the square, between [minScale] and [maxScale].
 */
class AvatarCropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    /**
     * Set only through setSourceBitmap.
     */
    var sourceBitmap: Bitmap? = null
        private set
    val drawMatrix = Matrix()
    /**
     * fitToCrop resets this to minScale.
     */
    var currentScale = 1f
    var minScale = 1f
    /**
     * Placeholder values until fitToCrop sets the range to minScale through four times minScale.
     */
    var maxScale = 4f

    private val scaleDetector = ScaleGestureDetector(context, AvatarScaleListener(this))
    private val dragDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            // dx and dy are the distance scrolled, that is the old position minus the new one, so
            // they are negated to move the picture with the finger.
            drawMatrix.postTranslate(-dx, -dy)
            constrainMatrix()
            imageMatrix = drawMatrix
            return true
        }
    })
    /**
     * Black at alpha 150 of 255 dims everything outside the square.
     */
    private val shade = Paint().apply { color = Color.argb(150, 0, 0, 0) }
    private val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2f * resources.displayMetrics.density
    }

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setSourceBitmap(bitmap: Bitmap) {
        sourceBitmap = bitmap
        setImageBitmap(bitmap)
        // Returns early if the view has not been laid out yet; onSizeChanged fits the picture
        // later.
        fitToCrop()
    }

    /** The crop square: 80% of the shorter side, centred. */
    fun cropRect(): RectF {
        // Example: in a 1000x1600 view the side is 800, left is 100 and top is 400.
        val side = minOf(width, height) * 0.8f
        val left = (width - side) / 2f
        val top = (height - side) / 2f
        return RectF(left, top, left + side, top + side)
    }

    /** Pulls the picture back so that it still covers the whole crop square. */
    fun constrainMatrix() {
        val bitmap = sourceBitmap ?: return
        val bounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        drawMatrix.mapRect(bounds)
        val crop = cropRect()
        // If the picture's left edge is inside the square, it shifts left to close the gap;
        // otherwise a right edge inside the square shifts it right. Top and bottom work the same
        // way.
        val dx = when {
            bounds.left > crop.left -> crop.left - bounds.left
            bounds.right < crop.right -> crop.right - bounds.right
            else -> 0f
        }
        val dy = when {
            bounds.top > crop.top -> crop.top - bounds.top
            bounds.bottom < crop.bottom -> crop.bottom - bounds.bottom
            else -> 0f
        }
        drawMatrix.postTranslate(dx, dy)
    }

    private fun fitToCrop() {
        val bitmap = sourceBitmap ?: return
        if (width == 0 || height == 0) return
        val crop = cropRect()
        // The larger ratio makes both sides cover the square. Example: a 2000x1500 bitmap with an
        // 800 square gives max(0.4, 0.5333) = 0.5333.
        minScale = maxOf(crop.width() / bitmap.width, crop.height() / bitmap.height)
        maxScale = minScale * 4f
        currentScale = minScale
        drawMatrix.reset()
        drawMatrix.postScale(minScale, minScale)
        drawMatrix.postTranslate(
            crop.centerX() - bitmap.width * minScale / 2f,
            crop.centerY() - bitmap.height * minScale / 2f,
        )
        imageMatrix = drawMatrix
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A resize refits from scratch, discarding any pan or zoom.
        fitToCrop()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Drags are ignored while a pinch is in progress, so the two gestures do not fight.
        if (!scaleDetector.isInProgress) dragDetector.onTouchEvent(event)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val crop = cropRect()
        val outside = Path().apply {
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            // The counter-clockwise inner rectangle cancels the winding of the outer one, leaving
            // a hole, so only the area around the square is shaded.
            addRect(crop, Path.Direction.CCW)
        }
        canvas.drawPath(outside, shade)
        canvas.drawRect(crop, frame)
    }
}
