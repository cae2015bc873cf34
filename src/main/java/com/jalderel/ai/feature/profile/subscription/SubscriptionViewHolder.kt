/*
 * Wraps a FiveSlotBinding root as a RecyclerView row and keeps the binding and a nullable
 * SearchAdapter.
 */
package com.jalderel.ai.feature.profile.subscription

import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.feature.discover.search.SearchAdapter
import databinding.FiveSlotBinding

internal class SubscriptionViewHolder(
    val adapter: SearchAdapter?,
    val binding: FiveSlotBinding,
) : RecyclerView.ViewHolder(binding.root)
