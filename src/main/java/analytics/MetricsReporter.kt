package analytics

/**
 * Playback metrics that a position discontinuity updates: whether a seek is under way and the
 * reason of the last discontinuity (Player.DISCONTINUITY_REASON_*).
 */
open class MetricsReporter {
    var isSeeking: Boolean = false
    var discontinuityReason: Int = 0
}
