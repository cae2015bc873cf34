/*
 * Stands in for prompt enhancement without changing the text: each collection emits Started, then
 * the whole prompt as a single delta, then Completed with that same prompt.
 */
package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementEvent
import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementRequest
import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class FakeFastPromptEnhancementAdapter : FastPromptEnhancementService {

    override fun enhance(request: FastPromptEnhancementRequest): Flow<FastPromptEnhancementEvent> {
        return flowOf(
            FastPromptEnhancementEvent.Started,
            FastPromptEnhancementEvent.TextDelta(request.promptText),
            FastPromptEnhancementEvent.Completed(request.promptText),
        )
    }
}
