/*
 * Holds the shot row binding; its root must be a LinearLayout or construction throws.
 */
package app.quadavik.ui

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.rowbinding.ItemMvShotRowBinding

class ShotRowViewHolder(
    val binding: ItemMvShotRowBinding,
) : RecyclerView.ViewHolder(binding.root as LinearLayout)
