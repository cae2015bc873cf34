package com.jalderel.ai.ui.widgets.music

/** Playback state of a music track preview; DISABLED while no source can be played. */
enum class PlaybackStatus { DISABLED, PREPARING, PLAYING, PAUSED, ENDED }
