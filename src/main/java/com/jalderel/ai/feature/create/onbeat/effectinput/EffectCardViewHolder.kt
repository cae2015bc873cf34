/*
 * Wraps the inflated effect card binding so the adapter can reach the card's views when binding.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.databinding.ItemOnbeatEffectCardBinding

class EffectCardViewHolder(
    val binding: ItemOnbeatEffectCardBinding,
) : RecyclerView.ViewHolder(binding.root)
