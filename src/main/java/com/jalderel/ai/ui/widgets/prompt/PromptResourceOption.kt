package com.jalderel.ai.ui.widgets.prompt

import com.jalderel.ai.spec.fast.prompt.PromptNode

/** A resource the prompt editor offers for insertion as a chip. */
data class PromptResourceOption(
    val resource: PromptNode.Resource,
) {
    /** The text matched against the typed query and shown on the chip. */
    val label: String
        get() = resource.label

    /** The text of this option's row in the resource popup. */
    val displayLabel: String
        get() = resource.label
}
