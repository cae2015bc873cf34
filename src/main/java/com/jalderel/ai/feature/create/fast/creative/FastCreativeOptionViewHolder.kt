/*
 * Holds one option view whose root is a FrameLayout, and on each bind it clears the pressed state
 * and sets the opacity according to whether the option is enabled.
 */
package com.jalderel.ai.feature.create.fast.creative

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.FourSlotBinding
import com.jalderel.ai.R

class FastCreativeOptionViewHolder(
    val adapter: FastCreativeAdapter,
    val binding: FourSlotBinding,
) : RecyclerView.ViewHolder(binding.c as FrameLayout) {

    fun bindOption(option: FastCreativeOption) {
        val root = binding.c as FrameLayout
        root.isPressed = false
        // Disabled options are dimmed by a percentage taken from resources.
        root.alpha = if (option.enabled) {
            1f
        } else {
            // The percentage is divided as a float, so a resource value of 40 gives an alpha of
            // 0.4 rather than 0.
            root.resources.getInteger(R.integer.fast_creative_disabled_alpha_percent) / 100f
        }
    }
}
