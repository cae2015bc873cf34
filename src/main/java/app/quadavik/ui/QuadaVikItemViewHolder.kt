/*
 * Holds one inflated segment card binding, whose root must be a LinearLayout or construction
 * throws.
 */
package app.quadavik.ui

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.cardbinding.ItemMvSegmentCardBinding

class QuadaVikItemViewHolder(
    val binding: ItemMvSegmentCardBinding,
) : RecyclerView.ViewHolder(binding.root as LinearLayout)
