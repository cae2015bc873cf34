package com.jalderel.ai.ui.widgets.generation

/** Progress of one generation stage. */
enum class StageStatus {
    PENDING,
    RUNNING,
    COMPLETED,
    FAILED,
}
