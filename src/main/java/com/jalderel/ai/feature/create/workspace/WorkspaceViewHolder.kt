package com.jalderel.ai.feature.create.workspace

import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import databinding.AgentChatHost

/**
 * The binding root must be a LinearLayout, or this cast throws.
 */
class WorkspaceViewHolder(
    val binding: AgentChatHost,
) : RecyclerView.ViewHolder(binding.root as LinearLayout)
