/*
 * Pairs a carousel item's HeroItemBinding with the FastCreativeAdapter that created it, rooted at
 * the binding's view.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.recyclerview.widget.RecyclerView
import listbinding.HeroItemBinding

class FastCreativeCarouselViewHolder internal constructor(
    val adapter: FastCreativeAdapter,
    val binding: HeroItemBinding,
) : RecyclerView.ViewHolder(binding.root)
