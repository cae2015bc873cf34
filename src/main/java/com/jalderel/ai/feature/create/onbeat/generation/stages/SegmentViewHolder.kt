/*
 * Keeps an item_music_segment binding for reuse and gives its LinearLayout root to RecyclerView as
 * the row view.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.databinding.ItemMusicSegmentBinding

class SegmentViewHolder(val binding: ItemMusicSegmentBinding) : RecyclerView.ViewHolder(binding.root as LinearLayout)
