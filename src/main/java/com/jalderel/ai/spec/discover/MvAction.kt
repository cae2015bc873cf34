/*
 * Lists four action kinds: playback start and completion, sharing, and a remix click.
 */
package com.jalderel.ai.spec.discover

enum class MvAction {
    PLAY_START, PLAY_COMPLETE, SHARE, REMIX_CLICK
}
