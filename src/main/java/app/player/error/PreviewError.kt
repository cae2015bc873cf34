package app.player.error

/**
 * Why an audio preview failed: one of the known `PlaybackErrors` or an `UnknownError` carrying the
 * player's error code name.
 */
abstract class PreviewError
