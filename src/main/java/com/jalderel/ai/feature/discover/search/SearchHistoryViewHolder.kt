package com.jalderel.ai.feature.discover.search

import androidx.recyclerview.widget.x1
import app.ui.binding.ItemRowBinding

/**
 * View holder for recent-search rows.
 *
 * @see SearchAdapter
 */
internal class SearchHistoryViewHolder(
    val binding: ItemRowBinding,
) : x1(binding.root)
