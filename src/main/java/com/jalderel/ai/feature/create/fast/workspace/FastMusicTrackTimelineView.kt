/*
 * Draws a music timeline: a start and end time label along the top, then one colored block per
 * segment, placed by its start and resolved end as fractions of durationSeconds, with the segment
 * under playbackSeconds drawn opaque and outlined. Callers fill segments, durationSeconds and
 * playbackSeconds directly and then call setInteractionEnabled, which decides interactivity and
 * rebuilds the accessibility actions. Each onDraw rebuilds segmentRects. onTouchEvent hit-tests
 * those rectangles. Both touch and accessibility actions report indices into segments through
 * onSegmentSelected.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.music.MusicAnalysisFunctions
import com.jalderel.ai.spec.fast.music.MusicSegmentNormalized

/**
 * 极简时间轴：起点、终点刻度 + 彩色分段块；描边高亮当前播放分段。
 */
internal class FastMusicTrackTimelineView(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs, 0) {

    /**
     * Order matters: color, hit-test and callback indices all follow this list's order.
     */
    @JvmField
    val segments = ArrayList<MusicSegmentNormalized>()

    /**
     * At zero or below, no segments are drawn, the end label shows the unavailable text and
     * interaction cannot be enabled.
     */
    @JvmField
    var durationSeconds: Double = 0.0

    /**
     * Read on every draw to choose the active segment; nothing in this view calls invalidate when
     * it is assigned.
     */
    @JvmField
    var playbackSeconds: Double = 0.0
    private var interactionEnabled: Boolean = false
    /**
     * Receives the index into segments of the tapped segment or of the triggered accessibility
     * action.
     */
    var onSegmentSelected: ((Int) -> Unit)? = null
    /**
     * One rectangle per segment in list order, rebuilt on every draw, so touches are matched
     * against the layout of the most recent draw.
     */
    private val segmentRects = ArrayList<RectF>()
    /**
     * Ids returned by ViewCompat, kept so the next refresh can remove exactly the actions it
     * added.
     */
    private val accessibilityActionIds = ArrayList<Int>()

    private val tickLabelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.fast_white_32)
        textSize = resources.getDimension(R.dimen.fast_text_caption_1_size)
        typeface = ResourcesCompat.getFont(context, R.font.google_sans_flex_regular)
    }

    private val segmentLabelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.fast_inverse_black)
        textSize = resources.getDimension(R.dimen.fast_text_caption_1_size)
        typeface = ResourcesCompat.getFont(context, R.font.google_sans_flex_regular)
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val activeStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.fast_white_76)
        style = Paint.Style.STROKE
        strokeWidth = resolveDimension(R.dimen.fast_music_track_segment_active_stroke)
    }

    /**
     * Colors are picked by segment index modulo the array size, so with ten colors the eleventh
     * segment reuses the first.
     */
    private val segmentColors = intArrayOf(
        ContextCompat.getColor(context, R.color.fast_music_segment_aqua),
        ContextCompat.getColor(context, R.color.fast_music_segment_teal),
        ContextCompat.getColor(context, R.color.fast_music_segment_blue),
        ContextCompat.getColor(context, R.color.fast_music_segment_indigo),
        ContextCompat.getColor(context, R.color.fast_music_segment_green),
        ContextCompat.getColor(context, R.color.fast_music_segment_yellow),
        ContextCompat.getColor(context, R.color.fast_music_segment_yellow_soft),
        ContextCompat.getColor(context, R.color.fast_music_segment_orange),
        ContextCompat.getColor(context, R.color.fast_music_segment_red),
        ContextCompat.getColor(context, R.color.fast_music_segment_orange_soft),
    )

    // Percent from resources, clamped to 0..100 and mapped onto 0..255.
    private val inactiveAlpha =
        resources.getInteger(R.integer.fast_music_track_segment_inactive_alpha_percent).coerceIn(0, 100) * 255 / 100

    /**
     * Focusable with a fixed description so screen readers can reach the timeline even while it is
     * not clickable.
     */
    init {
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        contentDescription = context.getString(R.string.fast_workspace_music_timeline)
    }

    /**
     * Evaluated once per call from the current segments and durationSeconds, so call it after
     * setting them; later changes to either do not update interactivity by themselves.
     */
    fun setInteractionEnabled(enabled: Boolean) {
        interactionEnabled = enabled && segments.isNotEmpty() && durationSeconds > DEFAULT_DURATION_SECONDS
        isClickable = interactionEnabled
        refreshAccessibilityActions()
    }

    /**
     * Calls super so the click event and accessibility feedback still fire, and always reports the
     * click as handled.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val tickHeight = resolveDimension(R.dimen.fast_music_track_timeline_tick_height)
        // Centers the text vertically in the tick row; ascent is negative, so with tick height 16,
        // ascent -10 and descent 3 the baseline is (16 + 10 - 3) / 2 = 11.5.
        val tickBaseline = (tickHeight - tickLabelPaint.fontMetrics.ascent - tickLabelPaint.fontMetrics.descent) / 2f
        val startLabel = formatTime(DEFAULT_START_SECONDS)
        val endLabel = if (durationSeconds > DEFAULT_DURATION_SECONDS) {
            formatTime(durationSeconds)
        } else {
            context.getString(R.string.fast_workspace_music_unavailable)
        }
        canvas.drawText(startLabel, DEFAULT_TICK_END, tickBaseline, tickLabelPaint)
        // Right-aligns the end label by subtracting its measured width from the view width.
        canvas.drawText(endLabel, width - tickLabelPaint.measureText(endLabel), tickBaseline, tickLabelPaint)

        // Cleared before the early return so that touches cannot match rectangles from an earlier,
        // valid layout.
        segmentRects.clear()
        if (durationSeconds <= DEFAULT_DURATION_SECONDS || segments.isEmpty()) {
            return
        }
        val tickBottom = resolveDimension(R.dimen.fast_music_track_timeline_tick_height)
        val segmentTop = tickBottom + resolveDimension(R.dimen.fast_music_track_timeline_gap)
        val segmentBottom = segmentTop + resolveDimension(R.dimen.fast_music_track_segment_height)
        // Smallest block width, 1.4% of the view; at 500 px wide that is 7 px.
        val minWidth = width * DEFAULT_MIN_SEGMENT_WIDTH_RATIO

        // Example: width 1000, duration 120, start 30 and resolved end 60 give left 250 and right
        // 500. Right is then raised to at least left plus minWidth and capped at the width, so a
        // segment starting at the right edge can end up narrower than minWidth.
        segments.forEach { segment ->
            val endSeconds = MusicAnalysisFunctions.resolvedSegmentEnd(segment, durationSeconds, segments.size)
            val startRatio = segment.startSeconds / durationSeconds
            val left = (width * startRatio).toFloat()
            val safeLeft = left.coerceIn(DEFAULT_TICK_END, width.toFloat())
            val right = (endSeconds / durationSeconds * width).toFloat().coerceIn(safeLeft, width.toFloat())
                .coerceAtLeast(safeLeft + minWidth)
                .coerceAtMost(width.toFloat())
            segmentRects.add(RectF(safeLeft, segmentTop, right, segmentBottom))
        }

        segmentRects.forEachIndexed { index, rect ->
            fillPaint.color = segmentColors[index % segmentColors.size]
            // Only the segment at the active index is drawn fully opaque; all others use
            // inactiveAlpha.
            val activeIndex = MusicAnalysisFunctions.activeSegmentIndex(segments, playbackSeconds, durationSeconds)
            fillPaint.alpha = if (activeIndex == index) 255 else inactiveAlpha
            canvas.drawRect(rect, fillPaint)

            val segment = segments[index]
            // Falls back to the segment id when the label is null or blank.
            val label = segment.label?.takeIf { it.isNotBlank() } ?: segment.id
            val horizontalPadding = resolveDimension(R.dimen.fast_space_md)
            // When the padding takes up the whole block, availableWidth becomes 0 and no label is
            // drawn.
            val availableWidth = (rect.width() - horizontalPadding * 2f).coerceAtLeast(DEFAULT_TICK_END)
            if (availableWidth > DEFAULT_TICK_END) {
                val ellipsized = TextUtils.ellipsize(label, segmentLabelPaint, availableWidth, TextUtils.TruncateAt.END)
                    .toString()
                val baseline = rect.top + (rect.height() - segmentLabelPaint.fontMetrics.ascent - segmentLabelPaint.fontMetrics.descent) / 2f
                // Clipping to the block keeps glyphs from spilling into the next segment.
                canvas.save()
                canvas.clipRect(rect)
                canvas.drawText(ellipsized, rect.left + horizontalPadding, baseline, segmentLabelPaint)
                canvas.restore()
            }

            val activeIndex2 = MusicAnalysisFunctions.activeSegmentIndex(segments, playbackSeconds, durationSeconds)
            if (activeIndex2 == index) {
                // The stroke is centered on its path, so insetting by half its width keeps the
                // whole outline inside the block.
                val inset = activeStrokePaint.strokeWidth / DEFAULT_HALF_STROKE_DIVISOR
                canvas.drawRect(
                    rect.left + inset,
                    rect.top + inset,
                    rect.right - inset,
                    rect.bottom - inset,
                    activeStrokePaint,
                )
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the event go to parent views while interaction is off.
        if (!interactionEnabled) {
            return false
        }
        // Matches on x only, with both edges inclusive; where two blocks share an edge,
        // indexOfFirst gives it to the earlier segment.
        val index = segmentRects.indexOfFirst { rect -> event.x in rect.left..rect.right }
        return when (event.actionMasked) {
            // A down event is claimed only over a segment, which is what lets this view receive
            // the matching up event.
            MotionEvent.ACTION_DOWN -> index >= DEFAULT_INDEX
            // Lifting over a segment performs a click and then reports that segment's index;
            // lifting over empty space does nothing.
            MotionEvent.ACTION_UP -> {
                if (index < DEFAULT_INDEX) {
                    false
                } else {
                    performClick()
                    onSegmentSelected?.invoke(index)
                    true
                }
            }
            MotionEvent.ACTION_CANCEL -> false
            else -> index >= DEFAULT_INDEX
        }
    }

    /**
     * Removes the previously added actions first, so repeated calls never stack duplicate actions.
     */
    private fun refreshAccessibilityActions() {
        accessibilityActionIds.forEach { actionId ->
            ViewCompat.removeAccessibilityAction(this, actionId)
        }
        accessibilityActionIds.clear()
        if (!interactionEnabled) {
            return
        }
        // Adds one custom action per segment, each capturing its own index, labeled with the
        // segment name and start time.
        segments.forEachIndexed { index, segment ->
            val label = segment.label?.takeIf { it.isNotBlank() } ?: segment.id
            val actionLabel = context.getString(
                R.string.fast_workspace_music_seek_segment,
                label,
                formatTime(segment.startSeconds),
            )
            val actionId = ViewCompat.addAccessibilityAction(
                this,
                actionLabel,
            ) { _, _ ->
                onSegmentSelected?.invoke(index)
                true
            }
            accessibilityActionIds.add(actionId)
        }
    }

    private fun resolveDimension(resId: Int): Float {
        return resources.getDimension(resId)
    }

    /**
     * Negative input is clamped to 0 and the rest is truncated to whole seconds; 125.9 becomes 2
     * minutes and 5 seconds.
     */
    private fun formatTime(seconds: Double): String {
        val totalSeconds = if (seconds < DEFAULT_START_SECONDS) {
            DEFAULT_START_SECONDS
        } else {
            seconds
        }.toLong()
        val minutes = totalSeconds / SECONDS_PER_MINUTE
        val remainingSeconds = totalSeconds % SECONDS_PER_MINUTE
        return context.getString(R.string.fast_workspace_music_time_format, minutes, remainingSeconds)
    }

    private companion object {
        const val DEFAULT_START_SECONDS: Double = 0.0
        const val DEFAULT_TICK_END: Float = 0f
        const val DEFAULT_DURATION_SECONDS: Double = 0.0
        const val DEFAULT_MIN_SEGMENT_WIDTH_RATIO: Float = 0.014f
        const val DEFAULT_INDEX: Int = 0
        const val DEFAULT_HALF_STROKE_DIVISOR: Float = 2f
        const val SECONDS_PER_MINUTE: Long = 60L
    }
}
