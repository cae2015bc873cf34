/*
 * An immutable snapshot of a multi-stage generation task. stageStatuses is read by the same index
 * as stages, alongside the active and viewed positions, and the helpers derive values from these
 * lists.
 */
package com.jalderel.ai.ui.widgets.generation

/**
 * 生成状态数据类
 */
data class GenerationState(
    val taskId: String,
    val stages: List<GenerationStage>,
    val stageStatuses: List<StageStatus>,
    val activeStageIndex: Int,
    val viewingStageIndex: Int,
    val autoMode: Boolean,
    val isPolling: Boolean,
    val error: String?,
    val stageData: Map<GenerationStage, Any>
) {
    fun getCompletedStageIndices(): ArrayList<Int> {
        return stageStatuses.mapIndexedNotNullTo(ArrayList()) { index, status ->
            if (status == StageStatus.COMPLETED) index else null
        }
    }

    fun getViewingStageStatus(): StageStatus {
        // An out-of-range viewingStageIndex, such as -1, reads as PENDING instead of throwing.
        return stageStatuses.getOrNull(viewingStageIndex) ?: StageStatus.PENDING
    }
}
