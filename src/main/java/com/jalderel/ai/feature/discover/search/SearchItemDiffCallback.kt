/*
 * Tells DiffUtil when two list entries are the same item and when their shown content is
 * unchanged, with the element type fixed by kind: 0 for strings, 1 for SongCard, 2 for
 * TemplateCard, anything else for WorkCard. Every branch casts both items, so a list whose
 * elements don't match kind throws ClassCastException.
 */
package com.jalderel.ai.feature.discover.search

/** Identity/content diff for the search history rows (Strings) and the shared result card lists. */
internal class SearchItemDiffCallback(val kind: kotlin.Int) : androidx.recyclerview.widget.DiffUtil.ItemCallback<kotlin.Any>() {
    override fun areContentsTheSame(oldItem: kotlin.Any, newItem: kotlin.Any): kotlin.Boolean = when (kind) {
        // For strings, identity and content are both plain equality. An edited query therefore
        // counts as one removal plus one insertion.
        0 -> oldItem as kotlin.String == newItem as kotlin.String
        1 -> (oldItem as com.jalderel.ai.feature.discover.SongCard) == (newItem as com.jalderel.ai.feature.discover.SongCard)
        2 -> (oldItem as com.jalderel.ai.feature.discover.TemplateCard) == (newItem as com.jalderel.ai.feature.discover.TemplateCard)
        else -> (oldItem as com.jalderel.ai.feature.discover.WorkCard) == (newItem as com.jalderel.ai.feature.discover.WorkCard)
    }

    override fun areItemsTheSame(oldItem: kotlin.Any, newItem: kotlin.Any): kotlin.Boolean = when (kind) {
        0 -> oldItem as kotlin.String == newItem as kotlin.String
        // Cards count as the same item when their ids match. areContentsTheSame then uses equals
        // to decide whether the row needs rebinding.
        1 -> (oldItem as com.jalderel.ai.feature.discover.SongCard).id == (newItem as com.jalderel.ai.feature.discover.SongCard).id
        2 -> (oldItem as com.jalderel.ai.feature.discover.TemplateCard).id == (newItem as com.jalderel.ai.feature.discover.TemplateCard).id
        else -> (oldItem as com.jalderel.ai.feature.discover.WorkCard).id == (newItem as com.jalderel.ai.feature.discover.WorkCard).id
    }

    companion object {
        /**
         * Shared kind-0 instance used by the history-mode SearchAdapter.
         */
        val instance: androidx.recyclerview.widget.DiffUtil.ItemCallback<kotlin.Any> = SearchItemDiffCallback(0)
    }
}
