/*
 * One-off effects the store emits: show a task's result, open the task center, or show an error.
 */
package com.jalderel.ai.ui.widgets.generation

import com.jalderel.ai.mvi.SideEffect

sealed class GenerationSideEffect : SideEffect {
    data class NavigateToResult(val taskId: String) : GenerationSideEffect()
    data object OpenTaskCenter : GenerationSideEffect()
    data class ShowError(val message: String) : GenerationSideEffect()
}
