/*
 * Commands the generation store emits: regenerate one stage with an optional prompt, cancel a
 * task, or start polling it.
 */
package com.jalderel.ai.ui.widgets.generation

import com.jalderel.ai.mvi.Command

sealed class GenerationCommand : Command {
    data class RegenerateStage(val taskId: String, val stageIndex: Int, val prompt: String? = null) : GenerationCommand()
    data class CancelTask(val taskId: String) : GenerationCommand()
    data class StartPolling(val taskId: String) : GenerationCommand()
}
