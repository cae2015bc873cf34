package com.jalderel.ai.ui.widgets.music

/**
 * The picker's upload card shows its label by ordinal (1 checking, 2 preparing, 3 progress,
 * 4 saving), so the order matters.
 */
enum class UploadPhase { IDLE, CHECKING, PREPARING, UPLOADING, SAVING, ERROR }

/** The upload stage reported by FastUploadStageChanged is the phase the card shows. */
typealias MusicUploadStatus = UploadPhase
