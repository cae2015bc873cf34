/*
 * Pairs a list row's ItemRowBinding with the FastCreativeAdapter that created it, rooted at the
 * binding's view.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemRowBinding

class FastCreativeListViewHolder internal constructor(
    val adapter: FastCreativeAdapter,
    val binding: ItemRowBinding,
) : RecyclerView.ViewHolder(binding.root)
