package com.jalderel.ai.ui.widgets.music

/** Content shown for a workspace music track: empty, waiting, analysing, failed, master only, or a playable source. */
enum class MusicTrackContentState { Empty, Pending, Analyzing, Failed, MasterOnly, SourceAvailable }
