/*
 * Passes each generation UI state downstream as a SegmentDuration carrying the segment state, the
 * selected id and that segment's duration.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import common.SegmentDuration
import app.quadavik.ui.SuccessState
import com.jalderel.ai.feature.create.onbeat.generation.GenerationUiState
import com.jalderel.ai.spec.ai.MusicSegment
import kotlinx.coroutines.flow.FlowCollector

/** Projects [GenerationUiState] to [SegmentDuration]. */
class DurationMappingCollector(
    private val downstream: FlowCollector<SegmentDuration>
) : FlowCollector<GenerationUiState> {
    override suspend fun emit(value: GenerationUiState) {
        val segments = value.segments
        val selectedId = value.selectedSegmentId
        // The duration is 0 when segments are not a SuccessState or no segment has the selected
        // id. For example, with segments a=5000 and b=3000 and b selected, it gives 3000.
        val duration = (segments as? SuccessState<List<MusicSegment>>)
            ?.data
            ?.firstOrNull { it.id == selectedId }
            ?.durationMs ?: 0L
        downstream.emit(SegmentDuration(segments, selectedId, duration))
    }
}
