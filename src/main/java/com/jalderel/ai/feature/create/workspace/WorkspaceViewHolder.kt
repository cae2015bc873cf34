/*
 * Holds a create mode card binding for a RecyclerView. The cast requires the card's root to be a
 * LinearLayout, otherwise construction throws.
 */
package com.jalderel.ai.feature.create.workspace

import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.jalderel.ai.databinding.ItemCreateModeCardBinding

class WorkspaceViewHolder(
    val binding: ItemCreateModeCardBinding,
) : RecyclerView.ViewHolder(binding.root as LinearLayout)
