/*
 * Streams enhancement events produced from one validated request.
 */
package com.jalderel.ai.spec.fast.prompt

import kotlinx.coroutines.flow.Flow

interface FastPromptEnhancementService {
    fun enhance(request: FastPromptEnhancementRequest): Flow<FastPromptEnhancementEvent>
}
