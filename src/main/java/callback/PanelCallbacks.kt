package callback

/**
 * Callbacks of the music trim panel (SharedHelpers.bindMusicTrimPanel): [onRangeChange] and
 * [onSeek] go to the waveform views, [onZoom] gets the zoom slider's value, [onDurationClick] the
 * tapped duration chip, [onPlay] and [onStop] run the play and stop buttons.
 */
class PanelCallbacks(
    val onRangeChange: (Any?) -> Unit,
    val onSeek: (Any?) -> Unit,
    val onZoom: (Any?) -> Unit,
    val onDurationClick: (Any?) -> Unit,
    val onPlay: () -> Any,
    val onStop: () -> Any,
)
