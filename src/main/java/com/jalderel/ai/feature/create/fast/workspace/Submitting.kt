package com.jalderel.ai.feature.create.fast.workspace

data class Submitting(
    override val targetRefId: String,
    val idempotencyKey: String,
) : LabeledItem {
    /**
     * This is always true; nothing in this type can deselect it.
     */
    override val isSelected: Boolean
        get() = true
}
