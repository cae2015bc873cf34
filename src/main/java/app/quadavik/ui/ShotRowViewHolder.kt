package app.quadavik.ui

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.rowbinding.ActivityBackHandler

/**
 * The binding root must be a LinearLayout, or construction throws.
 */
class ShotRowViewHolder(
    val binding: ActivityBackHandler,
) : RecyclerView.ViewHolder(binding.root as LinearLayout)
