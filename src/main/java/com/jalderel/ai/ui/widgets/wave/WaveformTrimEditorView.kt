/*
 * Draws a zoomable waveform strip with a selected time range, two drag handles, a playhead and
 * time labels, and turns touches into range edits or seeks. Callers set heights, fullDurationSec,
 * range, zoomLevel and currentTimeSec; each setter clamps its value and redraws only on change.
 * onDraw and onTouchEvent both call updateWindow first to find the visible time window, then
 * convert between seconds and pixels with timeToX and xToTime, which share an 8dp horizontal
 * margin. A touch-down picks a drag mode from handle hit tests, moves rewrite range within min and
 * max span limits, and release reports the final range through onRangeChange or a tap position
 * through onSeek.
 */
package com.jalderel.ai.ui.widgets.wave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import trim.DragMode
import trim.TimeRange
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Measured at a fixed 96dp height; the waveform area fills the bottom 64dp and the space above it
 * holds the time labels.
 */
class WaveformTrimEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs, 0) {

    // Extension function to convert dp to px
    private fun Float.dpToPx(): Float = this * resources.displayMetrics.density

    // --- 数据和状态 ---
    var heights: List<Float> = emptyList()
        set(values) {
            // List equality compares contents, so assigning an equal list skips the redraw; onDraw
            // treats each value as a bar height in raw pixels.
            if (field != values) {
                field = values
                invalidate()
            }
        }
    var fullDurationSec: Float = 0f
        set(sec) {
            // Negative durations become 0, which also makes onTouchEvent ignore every gesture.
            val clamped = if (sec < 0f) 0f else sec
            if (field != clamped) {
                field = clamped
                // Assigning range here runs the range setter, which redraws once more if the
                // clamped value changed.
                range = range.clampTo(clamped) // Re-clamp existing range
                invalidate()
            }
        }
    var range: TimeRange = TimeRange.EMPTY
        set(r) {
            // The range is clamped against the duration current at assignment time, so assigning
            // range before fullDurationSec clamps it against the old duration.
            val clamped = r.clampTo(fullDurationSec)
            if (field == clamped) return
            field = clamped
            invalidate()
        }

    var zoomLevel: Float = 1f
        set(level) {
            // Values below 1 become 1, so the visible window is never longer than the full
            // duration; at 4 it shows a quarter of it.
            val coerced = if (level < 1f) 1f else level
            if (field != coerced) {
                field = coerced
                invalidate()
            }
        }
    var currentTimeSec: Float = 0f
        set(sec) {
            // Clamped to [0, fullDurationSec]; with a zero duration every value becomes 0.
            val clamped = sec.coerceIn(0f, fullDurationSec)
            if (field != clamped) {
                field = clamped
                invalidate()
            }
        }

    // --- 配置 ---
    var minRangeSec: Float = 0.3f
    /**
     * Effective only after onTouchEvent coerces it into [effective minimum span, fullDurationSec],
     * so the infinite default means the whole clip.
     */
    var maxSpanSec: Float = Float.POSITIVE_INFINITY
    /**
     * When true, the minimum span also covers at least minPixelSpan on screen, so it grows as the
     * window shrinks.
     */
    var minPixelSpanEnabled: Boolean = true
    /**
     * Raw pixels the finger must travel from the down point before a press inside the range
     * becomes a whole-range drag.
     */
    var touchSlop: Float = 5f // Slop for gesture detection
    /**
     * When true, seek positions sent to onSeek are coerced into the current range.
     */
    var clampSeekToRange: Boolean = true

    // --- 回调 ---
    var onRangeChange: ((TimeRange) -> Unit)? = null
    /**
     * Receives a time in seconds from a tap outside the range on down, or from a tap inside the
     * range on release.
     */
    var onSeek: ((Float) -> Unit)? = null

    // --- 画笔 ---
    private val inRangeBarPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF3CFF52.toInt()
        style = Paint.Style.FILL
    }
    private val outOfRangeBarPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x7AFFFFFF
        style = Paint.Style.FILL
    }
    private val rangeBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF3CFF52.toInt()
        style = Paint.Style.STROKE
        strokeWidth = 1f.dpToPx()
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF3CFF52.toInt()
        style = Paint.Style.FILL
    }
    private val playheadPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val labelBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF1B202A.toInt()
        style = Paint.Style.FILL
    }
    private val labelBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x08FFFFFF
        style = Paint.Style.STROKE
        strokeWidth = 1f.dpToPx()
    }
    private val labelTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xB8FFFFFF.toInt()
        // Size is in sp, so labels follow the user's font scale.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics)
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x52000000
        style = Paint.Style.FILL
    }

    // --- 绘制工具 ---
    private val tmpRect = RectF()

    // --- 尺寸 ---
    private val barWidth = 2f.dpToPx()
    private val barRadius = 1f.dpToPx()
    private val handleWidth = 4f.dpToPx()
    private val handleHeight = 32f.dpToPx()
    private val handleRadius = 2f.dpToPx()
    private val touchPadding = 20f.dpToPx()
    /**
     * Fixed floor combined with minRangeSec and the pixel-based minimum by taking the largest of
     * the three.
     */
    private val minSpanSec = 0.3f
    /**
     * Converted to seconds in onTouchEvent using the current window length.
     */
    private val minPixelSpan = 36f.dpToPx()
    private val playheadWidth = 1f.dpToPx()
    private val rangeBorderRadius = 8f.dpToPx()
    private val labelPaddingX = 6f.dpToPx()
    private val labelPaddingY = 2f.dpToPx()
    private val labelCornerRadius = 6f.dpToPx()
    private val labelOffset = 4f.dpToPx()
    /**
     * Used both as the measured height and as the bottom of the drawing area.
     */
    private val viewHeight = 96f.dpToPx()

    // --- 拖动状态 ---
    private var dragMode = DragMode.NONE
    private var dragStartRange = TimeRange.EMPTY
    private var isDragging = false
    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * Time of the last onRangeChange sent during a move, used to throttle calls to one per
     * emitIntervalMs.
     */
    private var lastEmitTime = 0L
    private val emitIntervalMs = 16L

    /**
     * Visible time window, recomputed by updateWindow at the start of each draw and touch event.
     */
    private var windowStart: Float = 0f
    private var windowLength: Float = 0f

    companion object {
        val defaultHeights = listOf(
            14f, 28f, 18f, 24f, 16f, 30f, 20f, 15f, 26f, 18f,
            22f, 17f, 30f, 21f, 16f, 25f, 19f, 24f, 16f, 28f,
            20f, 15f, 26f, 18f, 22f, 17f, 30f, 21f, 16f, 25f,
            19f, 24f, 16f, 28f, 20f, 15f, 26f, 18f, 22f, 17f
        )

        /**
         * Truncates toward zero and floors negatives at 0; minutes are not wrapped into hours, so
         * 125.9 gives "2:05" and 3725 gives "62:05".
         */
        private fun formatTime(sec: Float): String {
            val roundedSec = max(0, sec.toInt())
            val m = roundedSec / 60
            val s = roundedSec % 60
            return "%d:%02d".format(m, s)
        }
    }

    /**
     * The height spec is ignored; width takes whatever size the parent offers.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = viewHeight.toInt()
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = this.width.toFloat()
        if (width <= 0) return

        // The 64dp content area sits at the bottom of the 96dp view, leaving 32dp above for
        // labels.
        val contentHeight = 64f.dpToPx()
        val areaBottom = viewHeight
        val areaTop = areaBottom - contentHeight
        val areaHeight = areaBottom - areaTop

        // Background
        tmpRect.set(0f, areaTop, width, areaBottom)
        canvas.drawRoundRect(tmpRect, 14f.dpToPx(), 14f.dpToPx(), backgroundPaint)

        updateWindow()
        val wStart = windowStart
        val wLen = windowLength
        val wEnd = wStart + wLen

        // 1. Draw Waveform Bars
        if (heights.isNotEmpty()) {
            val totalPoints = heights.size
            // Bars spread evenly over the full duration, bar i of n at i/(n-1) times the duration,
            // so bar 20 of 40 over 78 s sits at 40 s; a single bar sits at the middle, and bars
            // outside the window are skipped.
            heights.forEachIndexed { index, h ->
                val pointTime = if (totalPoints > 1) (index.toFloat() / (totalPoints - 1)) * fullDurationSec else fullDurationSec / 2
                if (pointTime < wStart || pointTime > wEnd) return@forEachIndexed

                val x = timeToX(pointTime, width, wStart, wLen)
                val isInRange = pointTime in range.start..range.end
                // Taller values are cut to the area height and each bar is centred vertically.
                val clampedHeight = h.coerceAtMost(areaHeight)
                val top = areaTop + (areaHeight - clampedHeight) / 2f
                val bottom = top + clampedHeight
                tmpRect.set(x - barWidth / 2f, top, x + barWidth / 2f, bottom)
                canvas.drawRoundRect(tmpRect, barRadius, barRadius, if (isInRange) inRangeBarPaint else outOfRangeBarPaint)
            }
        }

        // 2. Draw Selection Range and Handles
        val startX = timeToX(range.start, width, wStart, wLen)
        // timeToX clamps to the window, so a range edge outside the visible window is pinned to
        // the nearest margin.
        val endX = timeToX(range.end, width, wStart, wLen)
        // The 52dp selection border is centred within the 64dp area.
        val trackHeight = 52f.dpToPx()
        val trackTop = areaTop + (areaHeight - trackHeight) / 2f
        val trackBottom = trackTop + trackHeight

        // Draw selection border, inset by half stroke width to keep it inside clipping bounds
        val inset = rangeBorderPaint.strokeWidth / 2f
        tmpRect.set(startX + inset, trackTop + inset, endX - inset, trackBottom - inset)
        // The border is skipped when the handles are closer than one stroke width, where the inset
        // rectangle would be inverted.
        if (tmpRect.right > tmpRect.left) {
            canvas.drawRoundRect(tmpRect, rangeBorderRadius, rangeBorderRadius, rangeBorderPaint)
        }

        // Draw handles
        val handleY = areaTop + (areaHeight - handleHeight) / 2f
        drawHandle(canvas, startX, handleY)
        drawHandle(canvas, endX, handleY)

        // 3. Draw Playhead and Labels
        val playheadX = timeToX(currentTimeSec, width, wStart, wLen)
        // The playhead and its label appear only between the handles.
        if (playheadX in startX..endX) {
            tmpRect.set(playheadX - playheadWidth / 2f, areaTop, playheadX + playheadWidth / 2f, areaBottom)
            canvas.drawRect(tmpRect, playheadPaint)
        }

        // The labels' bottom edge sits 4dp above the waveform area; drawLabel treats its baseline
        // argument as the bottom of the label box.
        val labelTop = areaTop - labelOffset
        drawLabel(canvas, startX, labelTop, formatTime(range.start))
        drawLabel(canvas, endX, labelTop, formatTime(range.end))
        if (playheadX in startX..endX) {
            drawLabel(canvas, playheadX, labelTop, formatTime(currentTimeSec))
        }
    }

    private fun drawHandle(canvas: Canvas, x: Float, y: Float) {
        // y is the top of the handle, and the handle is centred horizontally on x.
        tmpRect.set(x - handleWidth / 2f, y, x + handleWidth / 2f, y + handleHeight)
        canvas.drawRoundRect(tmpRect, handleRadius, handleRadius, handlePaint)
    }

    /**
     * Draws a rounded box with a border and centred text whose bottom edge is at baseline.
     */
    private fun drawLabel(canvas: Canvas, centerX: Float, baseline: Float, text: String) {
        labelTextPaint.run {
            val textWidth = measureText(text)
            val fm = fontMetrics
            val textHeight = fm.descent - fm.ascent
            val labelWidth = textWidth + labelPaddingX * 2
            val labelHeight = textHeight + labelPaddingY * 2
            val halfWidth = labelWidth / 2f
            // Keep the label fully inside the view horizontally
            val center = centerX.coerceIn(halfWidth, (width - halfWidth).coerceAtLeast(halfWidth))
            tmpRect.set(center - halfWidth, baseline - labelHeight, halfWidth + center, baseline)
            canvas.drawRoundRect(tmpRect, labelCornerRadius, labelCornerRadius, labelBackgroundPaint)
            canvas.drawRoundRect(tmpRect, labelCornerRadius, labelCornerRadius, labelBorderPaint)
            // The text baseline is lifted by the padding and descent so descenders stay inside the
            // box.
            canvas.drawText(text, center - textWidth / 2f, baseline - labelPaddingY - fontMetrics.descent, labelTextPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val width = this.width.toFloat()
        // Without a size or a duration no gesture is taken, so the event passes to the parent.
        if (width <= 0f || fullDurationSec <= 0f) return false

        updateWindow()
        val wStart = windowStart
        val wLen = windowLength
        // Matches the 8dp margins used by timeToX and xToTime.
        val usableWidth = (width - 8f.dpToPx() * 2f).coerceAtLeast(1f)
        // For example, at density 3 and width 1080 px, 108 px over 1032 usable px with a 60 s
        // window gives about 6.28 s.
        val minPixelSpanSec = if (minPixelSpanEnabled) minPixelSpan / usableWidth * wLen else 0f
        var effectiveMinSpan = maxOf(minRangeSec, minSpanSec, minPixelSpanSec)
        // Capped so that clips shorter than the minimum can still be selected whole; this also
        // keeps the next coerceIn bounds in order.
        if (effectiveMinSpan > fullDurationSec) effectiveMinSpan = fullDurationSec
        val effectiveMaxSpan = maxSpanSec.coerceIn(effectiveMinSpan, fullDurationSec)

        val startX = timeToX(range.start, width, wStart, wLen)
        val endX = timeToX(range.end, width, wStart, wLen)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                touchStartY = event.y
                dragStartRange = range
                isDragging = false

                // Each handle's hit zone is half its width plus 20dp on either side.
                val hitPadding = handleWidth / 2f + touchPadding
                val hitStart = event.x in (startX - hitPadding)..(startX + hitPadding)
                val hitEnd = event.x in (endX - hitPadding)..(endX + hitPadding)

                dragMode = when {
                    // When the zones overlap, the closer handle wins and ties go to the left
                    // handle.
                    hitStart && hitEnd -> if (abs(event.x - startX) <= abs(event.x - endX)) DragMode.LEFT_HANDLE else DragMode.RIGHT_HANDLE
                    hitStart -> DragMode.LEFT_HANDLE
                    hitEnd -> DragMode.RIGHT_HANDLE
                    else -> DragMode.NONE
                }

                // A press inside the range but off the handles is held as a pending tap that
                // becomes a whole-range drag once it passes touchSlop.
                if (dragMode == DragMode.NONE && event.x > startX && event.x < endX) isDragging = true

                // A press outside the range and off the handles seeks at once on down.
                if (dragMode == DragMode.NONE && !isDragging) {
                    val seekTime = xToTime(event.x, width, wStart, wLen)
                    performClick()
                    onSeek?.let {
                        val clamped = if (clampSeekToRange) seekTime.coerceIn(range.start, range.end) else seekTime
                        it(clamped)
                        return true
                    }
                } else {
                    // Keeps scrolling parents from stealing the gesture while a handle drag or
                    // pending tap is active.
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDragging && hypot(event.x - touchStartX, event.y - touchStartY) > touchSlop) {
                    dragMode = DragMode.WHOLE_RANGE
                    isDragging = false
                }

                // A pending tap keeps consuming moves until it turns into a drag or is released.
                if (dragMode == DragMode.NONE) return isDragging

                val currentTime = xToTime(event.x, width, wStart, wLen)
                val newRange = when (dragMode) {
                    DragMode.LEFT_HANDLE -> {
                        // The start stays between end minus the max span and end minus the min
                        // span; with end 10, min 0.3 and max 5, the start stays in [5, 9.7].
                        val maxStart = (range.end - effectiveMaxSpan).coerceAtLeast(0f)
                        val minStart = (range.end - effectiveMinSpan).coerceAtLeast(0f)
                        TimeRange(currentTime.coerceIn(maxStart, minStart), range.end)
                    }
                    DragMode.RIGHT_HANDLE -> {
                        // The end stays between start plus the min span and start plus the max
                        // span, both capped at the duration.
                        val minEnd = (range.start + effectiveMinSpan).coerceAtMost(fullDurationSec)
                        val maxEnd = min(fullDurationSec, range.start + effectiveMaxSpan)
                        TimeRange(range.start, currentTime.coerceIn(minEnd, maxEnd))
                    }
                    DragMode.WHOLE_RANGE -> {
                        // Keeps the length from the down event and centres it on the finger,
                        // clamped inside the clip; with length 4 in 30 s, a finger at 1 s gives
                        // 0..4.
                        val rangeLen = (dragStartRange.end - dragStartRange.start).coerceIn(0f, fullDurationSec)
                        val newStart = (currentTime - rangeLen / 2f).coerceIn(0f, (fullDurationSec - rangeLen).coerceAtLeast(0f))
                        TimeRange(newStart, newStart + rangeLen)
                    }
                    else -> range
                }

                // Intermediate ranges inside the 16 ms interval are drawn but not reported; the
                // release branch sends the final value.
                if (newRange != range) {
                    range = newRange.clampTo(fullDurationSec)
                    invalidate()
                    val now = SystemClock.uptimeMillis()
                    if (now - lastEmitTime >= emitIntervalMs) {
                        lastEmitTime = now
                        onRangeChange?.invoke(range)
                    }
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A pending tap that never moved past touchSlop seeks on ACTION_UP only; a cancel
                // just clears it.
                if (isDragging) {
                    var seekTime = xToTime(event.x, width, wStart, wLen)
                    isDragging = false
                    parent?.requestDisallowInterceptTouchEvent(false)

                    if (event.actionMasked == MotionEvent.ACTION_UP) {
                        performClick()
                        onSeek?.let {
                            if (clampSeekToRange) seekTime = seekTime.coerceIn(range.start, range.end)
                            it(seekTime)
                            return true
                        }
                    }
                } else if (dragMode != DragMode.NONE) {
                    // Always reports the final range, so a value skipped by the move throttle
                    // still reaches the listener.
                    onRangeChange?.invoke(range)
                    dragMode = DragMode.NONE
                    parent?.requestDisallowInterceptTouchEvent(false)
                } else {
                    // A press that started neither a drag nor a pending tap leaves the release
                    // unconsumed.
                    return false
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Overridden so taps handled in onTouchEvent also go through the standard click path used by
     * accessibility services.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * The window is duration divided by zoomLevel; at zoom 1 it covers the whole clip, otherwise
     * it centres on the playhead when strictly inside the range, else on the range midpoint, then
     * shifts to stay inside the clip. With 60 s, zoom 3 and playhead 55 in 50..58, the start of 45
     * shifts to 40, showing 40..60.
     */
    private fun updateWindow() {
        // The small floor keeps the division and coerceIn bounds valid when the duration is 0.
        val duration = fullDurationSec.coerceAtLeast(0.0001f)
        val length = (duration / zoomLevel).coerceIn(0.0001f, duration)
        val center = when {
            zoomLevel <= 1f -> duration / 2f
            currentTimeSec > range.start && currentTimeSec < range.end -> currentTimeSec
            else -> (range.start + range.end) / 2f
        }
        val start = (center - length / 2f).coerceIn(0f, (duration - length).coerceAtLeast(0f))
        windowStart = start
        windowLength = length
    }

    /**
     * Maps time linearly across the width minus an 8dp margin per side; at density 3, width 1080
     * and window 40..60, time 50 gives 0.5 * 1032 + 24 = 540.
     */
    private fun timeToX(time: Float, width: Float, windowStart: Float, windowLength: Float): Float {
        if (windowLength <= 0f) return 0f
        val effectiveWidth = width - 8f.dpToPx() * 2f
        val x = ((time - windowStart) / windowLength).coerceIn(0f, 1f)
        return x * effectiveWidth + 8f.dpToPx()
    }

    /**
     * Inverse of timeToX; touches inside the margins clamp to the window's first or last instant.
     */
    private fun xToTime(x: Float, width: Float, windowStart: Float, windowLength: Float): Float {
        val effectiveWidth = width - 8f.dpToPx() * 2f
        if (effectiveWidth <= 0) return windowStart
        val ratio = ((x - 8f.dpToPx()) / effectiveWidth).coerceIn(0f, 1f)
        return windowStart + ratio * windowLength
    }
}
