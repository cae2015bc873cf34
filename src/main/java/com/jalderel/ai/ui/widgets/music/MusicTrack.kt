package com.jalderel.ai.ui.widgets.music

/**
 * The picker's track (id, title, artist, url, duration, cover, platform) is [MusicItem]; callers that
 * name it MusicTrack read the same fields.
 */
typealias MusicTrack = MusicItem
