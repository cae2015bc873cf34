/*
 * Immutable snapshot of autocomplete visibility, query, trigger and cursor offsets, ghost text and
 * matches.
 */
package com.jalderel.ai.ui.widgets.prompt

data class FastPromptAutocompleteState(
    val isVisible: Boolean = false,
    val query: String = "",
    val triggerStart: Int = -1,
    val cursor: Int = -1,
    val ghostText: String? = null,
    val matches: List<PromptResourceOption> = emptyList(),
)
