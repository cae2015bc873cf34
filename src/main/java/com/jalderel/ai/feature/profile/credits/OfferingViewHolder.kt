package com.jalderel.ai.feature.profile.credits

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import databinding.AgentChatHost

/**
 * Keeps the adapter so binding can read its enabled flag.
 */
internal class OfferingViewHolder(
    val adapter: CreditTopUpAdapter,
    val binding: AgentChatHost,
) : RecyclerView.ViewHolder(binding.root as LinearLayout)
