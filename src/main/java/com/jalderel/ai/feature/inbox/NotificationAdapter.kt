package com.jalderel.ai.feature.inbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.viewbinding.ViewBindings
import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback
import com.jalderel.ai.spec.notification.NotificationItem
import databinding.FiveSlotBinding
import util.CoroutineUtils

/**
 * RecyclerView adapter for notification list items.
 */
class NotificationAdapter(
    val onClick: (NotificationItem) -> Unit,
) : ListAdapter<NotificationItem, NotificationViewHolder>(diffCallback) {

    /**
     * Children are looked up in a fixed order. missingId tracks the one being sought, so the
     * exception names the first absent view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        // Id of the first required child view that could not be found.
        var missingId = R.id.dotUnread
        val dotUnread = ViewBindings.findChildViewById<View>(view, R.id.dotUnread)
        if (dotUnread != null) {
            missingId = R.id.ivThumbnail
            val ivThumbnail = ViewBindings.findChildViewById<ImageView>(view, R.id.ivThumbnail)
            if (ivThumbnail != null) {
                missingId = R.id.tvSummary
                val tvSummary = ViewBindings.findChildViewById<TextView>(view, R.id.tvSummary)
                if (tvSummary != null) {
                    missingId = R.id.tvTime
                    val tvTime = ViewBindings.findChildViewById<TextView>(view, R.id.tvTime)
                    if (tvTime != null) {
                        missingId = R.id.tvTitle
                        val tvTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tvTitle)
                        if (tvTitle != null) {
                            val binding = FiveSlotBinding(
                                view as LinearLayout,
                                dotUnread,
                                ivThumbnail,
                                tvSummary,
                                tvTime,
                                tvTitle,
                                2,
                            )
                            return NotificationViewHolder(this, binding)
                        }
                    }
                }
            }
        }
        // This is reached only when a lookup returned null. If dotUnread, ivThumbnail and
        // tvSummary were found, it names tvTime.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Rows are recycled, so every property is set on both branches. A property left unset would
     * keep the previous item's text, colour, dot or image.
     */
    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val item = getItem(position)
        val binding = holder.binding
        val root = binding.root as LinearLayout
        val dotUnread = binding.dotUnread as View
        val ivThumbnail = binding.ivThumbnail as ImageView
        val tvSummary = binding.tvSummary as TextView
        val tvTime = binding.tvTime as TextView
        val tvTitle = binding.tvTitle as TextView

        tvTitle.text = item.title
        tvTitle.maxLines = 1
        tvSummary.text = item.summary
        tvSummary.maxLines = 1

        if (!item.isRead) {
            dotUnread.visibility = View.VISIBLE
            tvTitle.setTextColor(
                ContextCompat.getColor(root.context, R.color.inbox_text_primary),
            )
        } else {
            // GONE removes the dot from layout instead of just hiding it.
            dotUnread.visibility = View.GONE
            tvTitle.setTextColor(
                ContextCompat.getColor(root.context, R.color.inbox_text_read),
            )
        }

        tvTime.text = CoroutineUtils.formatRelativeTime(item.publishedAt)

        // Thumbnail handling: load image or show placeholder.
        val rawUrl = item.thumbnailUrl.takeIf { !it.isNullOrEmpty() }
            ?: item.imageUrl.takeIf { !it.isNullOrEmpty() }
        // thumbnailUrl is preferred and imageUrl is the fallback. Null and empty both count as
        // absent.
        if (rawUrl != null) {
            ivThumbnail.visibility = View.VISIBLE
            val imageLoader = Coil.imageLoader(ivThumbnail.context)
            val request = ImageRequest.Builder(ivThumbnail.context)
                .data(rawUrl)
                .target(ivThumbnail)
                .crossfade(true)
                .transformations(
                    RoundedCornersTransformation(12f),
                )
                .placeholder(R.drawable.ic_notification_placeholder)
                .error(R.drawable.ic_notification_placeholder)
                .build()
            // The request loads asynchronously into the view. The placeholder shows while loading
            // and again if loading fails.
            imageLoader.enqueue(request)
        } else {
            // No URL: show the placeholder image.
            ivThumbnail.visibility = View.VISIBLE
            // Visibility is set here too, since a recycled row's state must not carry over.
            ivThumbnail.setImageResource(R.drawable.ic_notification_placeholder)
        }

        // The listener captures this bind's item. Rebinding replaces it, so a recycled row never
        // reports an old item.
        root.setOnClickListener { holder.adapter.onClick(item) }
    }

    companion object {
        /**
         * One callback instance is shared by every adapter.
         */
        @Suppress("UNCHECKED_CAST")
        private val diffCallback = MultiTypeDiffCallback<NotificationItem>(3)
    }
}
