package com.jalderel.ai.feature.create.fast.agent

/**
 * Positions must lie within each list, or the indexing below throws.
 */
class FastAgentDiffCallback(
    val oldItems: List<FastAgentItem>,
    val newItems: List<FastAgentItem>
) : androidx.recyclerview.widget.b_2() {
    override fun l(): Int = oldItems.size
    override fun k(): Int = newItems.size

    // Compares the whole items.
    override fun a(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition] == newItems[newItemPosition]

    // Compares only the item ids.
    override fun c(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Same id with changed content matches here but fails the whole-item comparison.
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        return oldItem.id == newItem.id
    }
}
