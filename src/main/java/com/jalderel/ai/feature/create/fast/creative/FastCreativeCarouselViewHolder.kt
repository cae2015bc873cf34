package com.jalderel.ai.feature.create.fast.creative

import androidx.recyclerview.widget.RecyclerView
import app.bridge.FastCreativeBriefSectionBinding

/**
 * Holds the adapter and the brief-section binding for one carousel item.
 */
class FastCreativeCarouselViewHolder internal constructor(
    val adapter: FastCreativeAdapter,
    val binding: FastCreativeBriefSectionBinding,
) : RecyclerView.ViewHolder(binding.root)
