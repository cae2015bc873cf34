/*
 * Pairs a start and end text offset with the PromptNode.Resource for them.
 */
package com.jalderel.ai.ui.widgets.prompt

import com.jalderel.ai.spec.fast.prompt.PromptNode

data class FastPromptChipReplacement(
    val start: Int,
    val end: Int,
    val resource: PromptNode.Resource,
)
