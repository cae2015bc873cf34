/*
 * Music track data for the workspace: content identity, track binding, summary texts, optional BPM
 * label, section count and duration in seconds.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.ui.widgets.music.MusicTrackBinding

data class FastWorkspaceMusicUiModel(
    val identity: FastWorkspaceContentIdentity,
    val binding: MusicTrackBinding,
    val summaryTitle: String,
    val summarySubtitle: String,
    val bpmLabel: String?,
    val sectionCount: Int,
    val durationSeconds: Double
)
