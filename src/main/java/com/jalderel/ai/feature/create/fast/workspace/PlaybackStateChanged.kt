/*
 * Wraps a new PlaybackState so it can be sent as a WorkspaceEvent.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class PlaybackStateChanged(
    val state: PlaybackState,
) : WorkspaceEvent
