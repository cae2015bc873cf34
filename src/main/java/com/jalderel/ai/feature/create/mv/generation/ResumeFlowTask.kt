/*
 * Prepares the activity's view model to resume the stream for an existing task, then launches
 * resumeAgentFlow in the view model's scope.
 */
package com.jalderel.ai.feature.create.mv.generation

import androidx.lifecycle.viewModelScope
import com.jalderel.ai.spec.agent.AgentName
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal suspend fun  ResumeFlowTask(
    activity: MvAgentGenerationActivity,
    taskId: String,
    resumeAgent: AgentName?,
) {
    // The 300 ms pause comes before any check or state change, so a blank id still waits before
    // returning.
    delay(300)
    activity.viewModel.apply {
        // A blank flow id cannot be resumed.
        if (taskId.isBlank()) return

        flowUuid = taskId
        if (resumeAgent != null) agentName = resumeAgent
        hasStreamEnded = false
        stopRequested = false

        // Resets stream and stop flags before launching so the resumed flow starts from a fresh
        // run state.
        _isAwaitingResult.value = false
        _isFinalizing.value = true

        _uiState.update {
            // The task id also becomes the merge step id.
            it.copy(
                taskId = taskId,
                isCompletedReadOnly = false,
                mergeStepId = taskId,
            )
        }

        // If the intent lacks "fast_agent_initialized", false is passed.
        viewModelScope.launch { resumeAgentFlow(taskId, activity.intent.getBooleanExtra("fast_agent_initialized", false)) }
    }
}
