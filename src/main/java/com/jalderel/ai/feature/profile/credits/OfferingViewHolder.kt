/*
 * Pairs one row's five-view binding with its owning adapter, which the bind step reads for the
 * enabled flag.
 */
package com.jalderel.ai.feature.profile.credits

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import databinding.FiveSlotBinding

internal class OfferingViewHolder(
    val adapter: CreditTopUpAdapter,
    val binding: FiveSlotBinding,
) : RecyclerView.ViewHolder(binding.root as LinearLayout)
