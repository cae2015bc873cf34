/*
 * Debounces prompt input and asks the autocomplete service for a continuation, which is sent back
 * through a callback. A generation counter, shared by both methods, drops any result that arrives
 * after newer input or a cancel.
 */
package com.jalderel.ai.feature.create.fast.prompt

import androidx.lifecycle.LifecycleCoroutineScope
import com.jalderel.ai.spec.fast.prompt.FastPromptAutocompleteRequest
import com.jalderel.ai.spec.fast.prompt.FastPromptAutocompleteService
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Prompt 续写控制器 —— 输入防抖 + **generation 快照丢弃**。
 * debounce 300ms；generation 递增可丢弃旧在飞结果。
 */
class PromptAutocompleteController(
    private val service: FastPromptAutocompleteService,
    private val scope: LifecycleCoroutineScope,
) {
    private var job: Job? = null
    private var generation: Long = 0

    /** 输入变化时调用：先清空建议，防抖后请求续写，结果经 [onSuggestion] 回调（仅当 generation 未变时生效）。 */
    fun requestSuggestions(input: String, onSuggestion: (String?) -> Unit) {
        job?.cancel()
        // Each call takes a new generation before launching, so an older coroutine that gets past
        // cancel sees gen != generation and drops its result.
        val gen = ++generation
        onSuggestion(null)
        // Example: "ab " trims to 2 characters and stops here, with the suggestion left cleared;
        // "abc" goes on to the 300 ms delay.
        if (input.trim().length < 3) {
            return
        }
        job = scope.launch {
            delay(300)
            val result = service.suggest(FastPromptAutocompleteRequest(input))
            // A failed result reaches the callback as null.
            if (gen == generation) onSuggestion(result.getOrNull())
        }
    }

    /** 旧快照结果丢弃 —— 使所有在飞结果失效并取消当前请求。 */
    fun cancelPending() {
        generation++
        job?.cancel()
        job = null
    }
}
