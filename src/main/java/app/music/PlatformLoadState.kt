package app.music

/** Where the platform list of the music platform popover stands. */
enum class PlatformLoadState { Loading, Error, Empty, Success }
