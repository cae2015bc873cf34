/*
 * Feeds DiffUtil two snapshots of FastAgentItem lists. Items are paired by id, and a paired item
 * whose equals result differs is reported as changed rather than removed and reinserted, so its
 * row can be rebound in place.
 */
package com.jalderel.ai.feature.create.fast.agent

class FastAgentDiffCallback(
    val oldItems: List<FastAgentItem>,
    val newItems: List<FastAgentItem>
) : androidx.recyclerview.widget.DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldItems.size
    override fun getNewListSize(): Int = newItems.size

    // Compares the whole items.
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition] == newItems[newItemPosition]

    // Compares only the item ids.
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItems[oldItemPosition]
        val newItem = newItems[newItemPosition]
        return oldItem.id == newItem.id
    }
}
