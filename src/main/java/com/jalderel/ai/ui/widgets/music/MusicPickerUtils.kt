/*
 * Pure helpers for the music picker's trim window and for its Intent contract. Duration inputs are
 * first normalized: non-finite or non-positive durations become 10 seconds, and limits are raised
 * to at least 10. Each range builder then clamps its result to lie within [0, total], with a
 * length no greater than the applicable maximum and at least 10 seconds where the total allows.
 * The Intent helpers write the extras that open the picker activity and read its result extras
 * back, returning null when required keys are absent or values fail validation.
 */
package com.jalderel.ai.ui.widgets.music

import android.content.Context
import android.content.Intent
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRequest
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRules
import com.jalderel.ai.ui.widgets.music.Labeled as PendingUploadSource
import trim.TimeRange as RangeSpan
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min

/**
 * Music picker 的纯函数工具：时长上限、裁剪区间计算，以及 Intent extras 的读写。
 */
internal object MusicPickerUtils {

    /** 把 [limit] 归一化：有效值至少 10 秒；无效或为空时按 [isAudioPicker] 取兜底值。 */
    fun resolveMaxDuration(limit: Float?, isAudioPicker: Boolean): Float = limit
        ?.takeIf { abs(it) <= Float.MAX_VALUE && it > 0f }
        ?.let { nonNullLimit -> maxOf(nonNullLimit, MIN_PICKER_RANGE_SECONDS) }
        ?: if (isAudioPicker) MAX_AUDIO_PICKER_RANGE_SECONDS else DEFAULT_PICKER_RANGE_SECONDS

    /** 仅以业务上下文确定兜底时长，不携带具体限制值。 */
    fun resolveMaxDuration(isAudioPicker: Boolean): Float = resolveMaxDuration(limit = null, isAudioPicker)

    /** 把 [range] clamp 到 [0, duration] 且满足最小/最大窗长，越过末尾时整体回退到末尾。 */
    fun clampTimeRange(range: RangeSpan, duration: Float, maxDuration: Float): RangeSpan {
        // Non-finite or non-positive durations become 10 seconds, so every upper bound used by the
        // coerceIn calls below is positive.
        val safeDuration = normalizedDuration(duration)
        val safeMaxDuration = maxOf(maxDuration, MIN_PICKER_RANGE_SECONDS)
        // The window can be no longer than the track or the limit. minSpan is min(10, spanLimit),
        // so it never exceeds spanLimit and the coerceIn on the length cannot throw.
        val spanLimit = min(safeDuration, safeMaxDuration)
        val minSpan = min(MIN_PICKER_RANGE_SECONDS, spanLimit)
        val clampedStart = range.start.coerceIn(0f, safeDuration)
        // The end is clamped to at least the start, so a reversed range collapses to zero length
        // before the minimum-length rule stretches it.
        val clampedEnd = range.end.coerceIn(clampedStart, safeDuration)
        // Stretching to minSpan can push the end past the track. In that case the window is
        // shifted left to finish at the track end. Example: duration 30, max 15 and range 25..28
        // give a length of 3, raised to 10; the end would be 35 > 30, so the result is 20..30.
        val clampedDuration = (clampedEnd - clampedStart).coerceIn(minSpan, spanLimit)
        val end = clampedStart + clampedDuration
        if (end > safeDuration) {
            return RangeSpan(maxOf(0f, safeDuration - clampedDuration), safeDuration)
        }
        return RangeSpan(clampedStart, end)
    }

    /**
     * 选区检测：仅校验窗长是否变化，不校验 start 偏移。
     */
    fun isRangeLengthChanged(previous: RangeSpan, next: RangeSpan): Boolean {
        // Only lengths are compared, so moving the whole window without resizing it returns false.
        // Differences of 0.1 second or less count as unchanged: 10.0..20.0 against 12.0..22.05
        // differ by 0.05 and give false.
        val lengthDiff = abs((previous.end - previous.start) - (next.end - next.start))
        return lengthDiff > 0.1f
    }

    /**
     * Starts at zero and ends at the shorter of the normalized track length and the limit, raised
     * to at least 10. A 40 s track with limit 15 gives 0..15, and a 0 s duration gives 0..10.
     */
    fun createInitialRange(duration: Float, maxDuration: Float): RangeSpan {
        val safeDuration = normalizedDuration(duration)
        val safeLimit = maxOf(maxDuration, MIN_PICKER_RANGE_SECONDS)
        val end = min(safeDuration, safeLimit)
        return RangeSpan(0f, end)
    }

    /** 在总时长内居中放置长度为 [duration]（受最小/最大窗长约束）的选区。 */
    fun createTrimRange(duration: Float, totalDuration: Float, maxDuration: Float): RangeSpan {
        val safeTotalDuration = normalizedDuration(totalDuration)
        val normalizedMaxDuration = maxOf(maxDuration, MIN_PICKER_RANGE_SECONDS)
        // clippedDuration is the largest allowed window and selectedDuration the smallest, never
        // above the largest, so the requested duration can be coerced between them.
        val clippedDuration = min(safeTotalDuration, normalizedMaxDuration)
        val selectedDuration = min(MIN_PICKER_RANGE_SECONDS, clippedDuration)
        val clippedSelectedDuration =
            duration.coerceIn(selectedDuration, clippedDuration)
        // Leftover time is split evenly on both sides. Duration 20, total 60 and max 30 give a
        // leftover of 40, a start of 20 and the range 20..40. A negative leftover would start at
        // 0.
        val start = (safeTotalDuration - clippedSelectedDuration)
            .takeIf { it < 0f }
            ?.let { 0f }
            ?: (safeTotalDuration - clippedSelectedDuration) / 2
        return RangeSpan(start, min(start + clippedSelectedDuration, safeTotalDuration))
    }

    /** 按时长上限（最多 300 秒）生成初始裁剪区间。 */
    fun createTrimRangeForDuration(totalDuration: Int, duration: Float, isAudioPicker: Boolean, maxDuration: Float?): RangeSpan {
        // Track lengths under 10 seconds are raised to 10 before use.
        val normalizedDuration = if (totalDuration < MIN_PICKER_RANGE_SECONDS_INT) MIN_PICKER_RANGE_SECONDS_INT else totalDuration
        // The resolved limit depends on the input: 5 becomes 10, 20 stays 20, and null or NaN
        // gives 360 for the audio picker and 15 otherwise. It is then capped at 300 seconds.
        val maxDuration = resolveMaxDuration(maxDuration, isAudioPicker)
        // The normalized totalDuration is passed as the requested window length, and [duration] as
        // the total it is centred in. For example, totalDuration 60, duration 90, audio picker and
        // no limit give a cap of 300 and the range 15..75.
        return createTrimRange(
            normalizedDuration.toFloat(),
            duration,
            min(maxDuration, CUTOFF_DURATION_SECONDS),
        )
    }

    /** 时长是否在上限内：无有效上限或时长未知时为 true，时长为 0 时为 false。 */
    fun isWithinLimit(durationSeconds: Int, maxDuration: Float?): Boolean {
        // Only finite positive limits count; a NaN, infinite, zero or negative limit is treated as
        // no limit.
        val limit = maxDuration?.takeIf { abs(it) <= Float.MAX_VALUE && it > 0f }
        // Having no limit or the -1 unknown sentinel passes, a 0 duration fails, and otherwise the
        // duration is compared with the limit. With limit 30, a duration of 25 passes and 31
        // fails.
        return limit == null || durationSeconds == UNKNOWN_DURATION_SECONDS || (durationSeconds != 0 && durationSeconds.toFloat() <= limit)
    }

    /**
     * True only for the non-audio picker with no valid limit, and only when the track is 0 s,
     * unknown (-1) or longer than the 15 s default window. A 20 s track gives true and a 12 s
     * track gives false.
     */
    fun isDurationUnlimited(totalDuration: Int, isAudioPicker: Boolean, maxDuration: Float?): Boolean {
        val durationLimit = maxDuration?.takeIf {
            abs(it) <= Float.MAX_VALUE && it > 0f
        }
        return !isAudioPicker &&
            durationLimit == null &&
            (
                totalDuration == 0 ||
                    totalDuration == UNKNOWN_DURATION_SECONDS ||
                    totalDuration.toFloat() > DEFAULT_PICKER_RANGE_SECONDS
                )
    }

    /** Intent extras → TimeRange：优先读毫秒区间，无效时回退到秒区间。 */
    fun parseTimeRangeExtra(data: Intent): TimeRange? {
        // Both millisecond keys must be present. The -1 defaults then fail the startMs >= 0 check
        // whenever a value can't be read as a long.
        if (data.hasExtra(EXTRA_TIME_RANGE_START_MS) && data.hasExtra(EXTRA_TIME_RANGE_END_MS)) {
            val startMs = data.getLongExtra(EXTRA_TIME_RANGE_START_MS, -1L)
            val endMs = data.getLongExtra(EXTRA_TIME_RANGE_END_MS, -1L)
            // Start seconds are truncated and end seconds rounded up, so the second-based range
            // covers the millisecond one. For example, 1500..9200 ms gives 1..10 s, and the exact
            // millisecond values are kept alongside.
            if (startMs >= 0L && endMs > startMs) {
                return TimeRange(
                    (startMs / 1000L).toInt(),
                    ceil(endMs / 1000.0).toInt(),
                    startMs,
                    endMs,
                )
            }
        }
        // Reached when the millisecond pair is absent or invalid. The second-based keys follow the
        // same rule (non-negative start, end after start); otherwise the result is null.
        val start = data.getIntExtra("time_range_start", -1)
        val end = data.getIntExtra("time_range_end", -1)
        return if (start >= 0 && end > start) TimeRange(start, end) else null
    }

    /** Intent extras → 选中的曲目。 */
    fun parseMusicExtra(data: Intent): MusicItem? {
        // Only the id is required. Absent text fields become empty strings and an absent duration
        // becomes 0 ms.
        val musicId = data.getStringExtra("music_id") ?: return null
        val title = data.getStringExtra("music_title") ?: ""
        val artist = data.getStringExtra("music_artist") ?: ""
        val url = data.getStringExtra("music_url") ?: ""
        val durationMs = data.getLongExtra("music_duration", 0L)
        return MusicItem(
            id = musicId,
            title = title,
            artist = artist,
            url = url,
            durationMs = durationMs,
        )
    }

    /** 打开 picker 的 Intent 构造；有 [prevTrack] 时带上上一次的曲目与裁剪区间。 */
    fun createPickerIntent(
        context: Context,
        showTimeRange: Boolean,
        fastMode: Boolean = false,
        prevTrack: MusicItem? = null,
        trimStartSec: Int? = null,
        trimEndSec: Int? = null,
        trimStartMs: Long? = null,
        trimEndMs: Long? = null,
    ): Intent {
        // Track and trim extras are written only when prevTrack is non-null, so trim values passed
        // without a previous track are dropped.
        val intent = Intent(context, MusicPickerActivity::class.java)
        intent.putExtra("show_time_range", showTimeRange)
        intent.putExtra("fast_mode", fastMode)
        prevTrack?.let { track ->
            intent.putExtra("prev_music_id", track.id)
            intent.putExtra("prev_title", track.title)
            intent.putExtra("prev_artist", track.artist)
            intent.putExtra("prev_url", track.url)
            intent.putExtra("prev_cover", track.coverUrl)
            intent.putExtra("prev_duration", track.durationMs)
            intent.putExtra("prev_platform", track.platform)
            intent.putExtra("prev_sn", track.sn)
            // Each trim pair is written only when both of its ends are non-null. The seconds pair
            // and the millisecond pair are independent, so either, both or neither may be present.
            if (trimStartSec != null && trimEndSec != null) {
                intent.putExtra("prev_trim_start", trimStartSec)
                intent.putExtra("prev_trim_end", trimEndSec)
            }
            if (trimStartMs != null && trimEndMs != null) {
                intent.putExtra("prev_trim_start_ms", trimStartMs)
                intent.putExtra("prev_trim_end_ms", trimEndMs)
            }
        }
        return intent
    }

    /** picker result → 待上传来源；缺字段或本地文件校验不通过时返回 null。 */
    fun parsePendingUpload(data: Intent): PendingUploadSource? {
        // The kind string selects the source type; an absent or unrecognized kind yields null.
        val kind = data.getStringExtra("fast_pending_kind") ?: return null
        return when (kind) {
            "local" -> {
                // A local file needs all four strings. If any one is absent, the whole function
                // returns null, not just this branch.
                val taskId = data.getStringExtra("fast_pending_task_id") ?: return null
                val localPath = data.getStringExtra("fast_pending_file_path") ?: return null
                val fileName = data.getStringExtra("fast_pending_file_name") ?: return null
                val contentType = data.getStringExtra("fast_pending_content_type") ?: return null
                // Size and duration fall back to -1 and NaN when absent, and go to
                // FastMusicUploadRules.validate as they are.
                val sizeBytes = data.getLongExtra("fast_pending_size", -1L)
                val durationSeconds =
                    data.getDoubleExtra("fast_pending_duration", Double.NaN)
                val request = FastMusicUploadRequest(
                    taskId = taskId,
                    filePath = localPath,
                    fileName = fileName,
                    contentType = contentType,
                    sizeBytes = sizeBytes,
                    durationSeconds = durationSeconds,
                )
                // Any non-null result from validate discards the upload; only a null result wraps
                // the request in LocalUploadSource.
                if (FastMusicUploadRules.validate(request) != null) null else LocalUploadSource(request)
            }
            "url" -> {
                // A URL import needs only the task id and the URL, and no validation is applied
                // here.
                val taskId = data.getStringExtra("fast_pending_task_id") ?: return null
                val url = data.getStringExtra("fast_pending_url") ?: return null
                UrlImport(taskId = taskId, url = url)
            }
            else -> null
        }
    }

    /**
     * abs(it) <= Float.MAX_VALUE is false for NaN and for both infinities, so together with it >
     * 0f only finite positive values pass; everything else becomes 10 seconds.
     */
    fun normalizedDuration(duration: Float): Float = duration
        .takeIf { abs(it) <= Float.MAX_VALUE && it > 0f }
        ?: MIN_PICKER_RANGE_SECONDS

    /**
     * Sentinel for an unknown duration, checked by isWithinLimit and isDurationUnlimited.
     */
    private const val UNKNOWN_DURATION_SECONDS = -1
    /**
     * These are the fallback limits used when no valid limit is given: 15 s for the normal picker
     * and 360 s for the audio picker. The 10 s value is also the floor for every limit and window.
     */
    private const val DEFAULT_PICKER_RANGE_SECONDS = 15f
    private const val MAX_AUDIO_PICKER_RANGE_SECONDS = 360f
    private const val MIN_PICKER_RANGE_SECONDS = 10f
    private const val MAX_PICKER_RANGE_SECONDS = 300f
    /**
     * Hard cap applied by createTrimRangeForDuration, which reduces the audio picker's 360 s
     * fallback to 300 there.
     */
    private const val CUTOFF_DURATION_SECONDS = MAX_PICKER_RANGE_SECONDS
    private const val MIN_PICKER_RANGE_SECONDS_INT = MIN_PICKER_RANGE_SECONDS.toInt()

    /**
     * Millisecond time-range keys, read in preference to the second-based time_range_start and
     * time_range_end keys.
     */
    private const val EXTRA_TIME_RANGE_START_MS = "time_range_start_ms"
    private const val EXTRA_TIME_RANGE_END_MS = "time_range_end_ms"
}
