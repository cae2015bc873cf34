/*
 * Wraps a ThreeIconRowBinding, using its root view as the item view.
 */
package app.quadavik.ui

import androidx.recyclerview.widget.RecyclerView
import app.binding.ThreeIconRowBinding

class ReferenceRowViewHolder(
    val binding: ThreeIconRowBinding,
) : RecyclerView.ViewHolder(binding.root)
