/*
 * Every user action the generation screen sends to its view model is a case of one sealed type, so
 * a when over it can be exhaustive.
 */
package com.jalderel.ai.ui.widgets.generation

import com.jalderel.ai.mvi.UserIntent

sealed class GenerationUserIntent : UserIntent {

    data class Init(
        val taskId: String,
        val stages: List<Any>,
        val autoMode: Boolean,
    ) : GenerationUserIntent()

    data object Continue : GenerationUserIntent()
    data class Regenerate(val prompt: String? = null) : GenerationUserIntent()
    data object Cancel : GenerationUserIntent()
    data class GoToStage(val index: Int) : GenerationUserIntent()
}
