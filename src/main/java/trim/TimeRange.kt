package trim

/** A selected span of a track, in seconds. */
data class TimeRange(
    val start: Float,
    val end: Float,
) {
    /**
     * Pulls the range inside [0, durationSec]: the start first, then the end, which never falls
     * before the start.
     */
    fun clampTo(durationSec: Float): TimeRange {
        val limit = durationSec.coerceAtLeast(0f)
        val clampedStart = start.coerceIn(0f, limit)
        return TimeRange(clampedStart, end.coerceIn(clampedStart, limit))
    }

    companion object {
        val EMPTY = TimeRange(0f, 0f)
    }
}
