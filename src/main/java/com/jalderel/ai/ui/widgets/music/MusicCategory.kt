package com.jalderel.ai.ui.widgets.music

/**
 * The picker's list sections: tracks the user used before, and trending tracks.
 */
enum class MusicCategory {
    USED,
    TRENDING,
}

/** The picker state and its intents name the section ListSection. */
typealias ListSection = MusicCategory
