package app.music

/** Music platforms the picker filters by; ALL has no code and keeps every platform. */
enum class PlatformType(val code: String?, val label: String) {
    ALL(null, "All"),
    SPOTIFY("spotify", "Spotify"),
    SOUNDCLOUD("soundcloud", "SoundCloud"),
    YOUTUBE("youtube", "YouTube"),
    TIKTOK("tiktok", "TikTok"),
}
