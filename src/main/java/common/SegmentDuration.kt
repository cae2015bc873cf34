package common

import app.quadavik.ui.ClipSelectionState
import com.jalderel.ai.spec.ai.MusicSegment

/** The music-matching stage's segments with the selected one and its duration (0 when none is selected). */
data class SegmentDuration(
    val segments: ClipSelectionState<List<MusicSegment>>,
    val selectedSegmentId: String?,
    val durationMs: Long,
)
