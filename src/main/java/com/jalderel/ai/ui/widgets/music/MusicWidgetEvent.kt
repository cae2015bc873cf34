package com.jalderel.ai.ui.widgets.music

/** Diagnostic events a music track widget reports to its sink. */
enum class MusicWidgetEvent { PLAYER_CREATE_FAILED, PLAYER_PREPARE_FAILED, PLAYER_PLAY_REJECTED, WAVEFORM_FAILED }
