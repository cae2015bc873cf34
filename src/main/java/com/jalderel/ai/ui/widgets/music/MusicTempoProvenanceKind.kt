package com.jalderel.ai.ui.widgets.music

/** Waveform state of a track preview: none requested, ready, or failed with an empty shell. */
enum class MusicTempoProvenanceKind { NONE, READY, FAILED_EMPTY_SHELL }
