package com.jalderel.ai.ui.widgets.music

/** Load state of optional data such as a waveform: absent, loaded empty, loading or loaded. */
enum class OptionalLoadState { ABSENT, EMPTY, LOADING, LOADED }
