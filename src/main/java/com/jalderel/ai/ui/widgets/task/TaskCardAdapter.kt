/*
 * Shows TaskItem lists as cards in a RecyclerView. ListAdapter compares each submitted list using
 * the shared diff callback. onCreateViewHolder inflates the card layout, and onBindViewHolder
 * fills the title, meta line, badge, thumbnail and click listeners from one item. Thumbnails load
 * through Coil into the holder's ImageView. Both onViewRecycled and the no-URL branch dispose
 * pending requests, so a reused card never keeps another task's image.
 */
package com.jalderel.ai.ui.widgets.task

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import coil.Coil
import coil.request.ImageRequest
import coil.util.CoilUtils
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback
import java.util.concurrent.TimeUnit

class TaskCardAdapter(
    val onClick: (TaskItem) -> Unit,
    val onLongClick: (TaskItem) -> Unit,
    val onMore: (TaskItem) -> Unit
) : ListAdapter<TaskItem, TaskCardViewHolder>(DIFF_CALLBACK)
{

    companion object
    {
        val DIFF_CALLBACK = MultiTypeDiffCallback<TaskItem>(8)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskCardViewHolder
    {
        // attachToRoot is false because RecyclerView attaches the view itself; parent is still
        // passed so the layout params come from it.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_task_card, parent, false)
        return TaskCardViewHolder(view)
    }

    override fun onBindViewHolder(holder: TaskCardViewHolder, position: Int)
    {
        val item = getItem(position)
        val container = holder.itemView

        // Title: prefer name, fall back to createType
        holder.title.text = if (item.name.isNotBlank()) item.name else item.createType

        // Meta line: per-type label (MV/Dance/Onbeat/Photo Karaoke) + relative updated time
        holder.meta.text = buildString {
            append(TaskCreateTypeLabels.labelFor(item.createType, item.agentScheme, item.ext))
            append(" • Updated ")
            val now = System.currentTimeMillis()
            val diffMs = now - item.updatedAt
            val mins = TimeUnit.MILLISECONDS.toMinutes(diffMs)
            // Example: an updatedAt 90 minutes ago gives mins 90, so the else branch prints "1h
            // ago" because toHours truncates. A future updatedAt gives negative mins and shows
            // "just now".
            when {
                mins < 1 -> append("just now")
                mins < 60 -> append("${mins}m ago")
                else -> append("${TimeUnit.MINUTES.toHours(mins)}h ago")
            }
        }

        // Show completed badge on tasks with completed status
        holder.completeBadge.visibility = if (item.status == "completed") View.VISIBLE else View.GONE

        // Thumbnail load
        val thumb = holder.thumbnail
        val url = item.thumbnailUrl
        if (!url.isNullOrBlank())
        {
            // Use target to load directly into the ImageView (no suspend)
            val imageLoader = Coil.imageLoader(thumb.context)
            val targetRequest = ImageRequest.Builder(thumb.context)
                .data(url)
                .target(thumb)
                .crossfade(false)
                .placeholder(R.drawable.bg_task_thumb)
                .error(R.drawable.bg_task_thumb)
                .build()
            // The request is asynchronous and bound to thumb, so a later CoilUtils.dispose on this
            // view cancels it.
            imageLoader.enqueue(targetRequest)
        }
        else
        {
            // Clear old image before showing placeholder to avoid stale thumbnail
            CoilUtils.dispose(thumb)
            thumb.setImageDrawable(null)
            // The placeholder goes on the background here, while the load branch sets it as the
            // image drawable.
            thumb.setBackgroundResource(R.drawable.bg_task_thumb)
        }

        // Click listeners
        container.setOnClickListener(TaskItemClickListener(this, item, 0))
        container.setOnLongClickListener(TaskItemLongClickListener(this, item))
        // The card and the more button share one listener class and differ only in the third
        // argument.
        holder.moreButton.setOnClickListener(TaskItemClickListener(this, item, 1))
    }

    override fun onViewRecycled(holder: TaskCardViewHolder)
    {
        // Cancels any in-flight load so it cannot land on a holder rebound to another item.
        CoilUtils.dispose(holder.thumbnail)
    }
}
