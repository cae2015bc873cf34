package callback

/**
 * Callbacks of the music trim panel (SharedHelpers.bindMusicTrimPanel): [onRangeChange] and
 * [onSeek] go to the waveform views, [callback] gets the zoom slider's value, [pickerCallback] the
 * tapped duration chip, [firstAction] and [secondAction] run the play and stop buttons.
 */
class PanelCallbacks(
    val onRangeChange: (Any?) -> Unit,
    val onSeek: (Any?) -> Unit,
    val callback: (Any?) -> Unit,
    val pickerCallback: (Any?) -> Unit,
    val firstAction: () -> Any,
    val secondAction: () -> Any,
)
