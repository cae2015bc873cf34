package com.jalderel.ai.ui.widgets.prompt

/** Modes of the PromptEditorView: read-only, being edited, and read-only with editing locked. */
enum class PromptEditorMode {
    READONLY,
    EDITING,
    READONLY_LOCKED,
}
