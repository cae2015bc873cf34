package com.jalderel.ai.ui.widgets.music

/** What a bound track holds: nothing yet, analysis in progress, source and/or analysis, or a failure. */
enum class MusicAnalysisStatus {
    NONE, EMPTY, LOADING, READY, SOURCE_ONLY, ANALYSIS_ONLY_NO_SOURCE, FAILED_WITHOUT_DURABLE_DATA
}
