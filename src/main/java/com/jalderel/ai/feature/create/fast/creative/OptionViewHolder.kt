/*
 * Wraps a card binding for one option row and can put the row's root view back to its resting
 * look.
 */
package com.jalderel.ai.feature.create.fast.creative

import androidx.recyclerview.widget.RecyclerView
import cardbinding.CardItemBinding

class OptionViewHolder(
    val adapter: FastCreativeAdapter,
    val binding: CardItemBinding,
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Recycled rows may still carry pressed, faded or scaled state from an earlier row, so it is
     * reset here.
     */
    fun resetView(option: FastCreativeOption) {
        binding.root.apply {
            isPressed = false
            alpha = 1f
            scaleX = 1f
            scaleY = 1f
        }
    }
}
