/*
 * Looks up the card's thumbnail, title, meta text, more button and completed badge once per
 * holder. The adapter's bind step can then set them without repeating findViewById.
 */
package com.jalderel.ai.ui.widgets.task

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.R

// ── ViewHolder ──────────────────────────────────────
class TaskCardViewHolder(view: View) : RecyclerView.ViewHolder(view)
{
    val thumbnail: ImageView = view.findViewById(R.id.iv_thumbnail)
    val title: TextView = view.findViewById(R.id.tv_task_title)
    val meta: TextView = view.findViewById(R.id.tv_task_meta)
    val moreButton: View = view.findViewById(R.id.iv_task_more)
    val completeBadge: View = view.findViewById(R.id.complete_badge)
}
