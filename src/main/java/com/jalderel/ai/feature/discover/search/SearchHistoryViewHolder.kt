package com.jalderel.ai.feature.discover.search

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemRowBinding

/**
 * View holder for recent-search rows.
 *
 * @see SearchAdapter
 */
internal class SearchHistoryViewHolder(
    val binding: ItemRowBinding,
) : RecyclerView.ViewHolder(binding.root)
