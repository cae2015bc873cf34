/*
 * Adapts a list of ClipCardItem into clip cards for a RecyclerView. onCreateViewHolder inflates
 * item_mv_clip_card, looks up each required child view and wraps them in a ThreeIconRowBinding
 * held by ClipCardViewHolder. onBindViewHolder then reaches those views through the private
 * getters at the end of the file. Each bind clears the cover, switches between the pending and
 * ready look based on item.pending, and installs a click listener that passes the bound item to
 * onClick. List diffing is handed to the shared DIFF_CALLBACK.
 */
package app.quadavik.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ThreeIconRowBinding
import coil.load
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback

class ClipCardAdapter(
    val onClick: (ClipCardItem) -> Any?,
) : ListAdapter<ClipCardItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Views are looked up one at a time, and missingId is updated before each lookup, so the first
     * absent view ends the chain and the exception names exactly that id. The root is cast to
     * LinearLayout, so a layout with another root type fails with ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mv_clip_card, parent, false)
        // 记录当前查找的 id，缺失时报出其资源名
        var missingId = R.id.clipPendingCover
        val clipPendingCover = ViewBindings.findChildViewById<LinearLayout>(view, R.id.clipPendingCover)
        if (clipPendingCover != null) {
            missingId = R.id.icClipThumbsDown
            val icClipThumbsDown = ViewBindings.findChildViewById<ImageView>(view, R.id.icClipThumbsDown)
            if (icClipThumbsDown != null) {
                missingId = R.id.icClipThumbsUp
                val icClipThumbsUp = ViewBindings.findChildViewById<ImageView>(view, R.id.icClipThumbsUp)
                if (icClipThumbsUp != null) {
                    missingId = R.id.imgClipCover
                    val imgClipCover = ViewBindings.findChildViewById<ImageView>(view, R.id.imgClipCover)
                    if (imgClipCover != null) {
                        missingId = R.id.tvClipLabel
                        val tvClipLabel = ViewBindings.findChildViewById<TextView>(view, R.id.tvClipLabel)
                        if (tvClipLabel != null) {
                            missingId = R.id.tvClipStatus
                            val tvClipStatus = ViewBindings.findChildViewById<TextView>(view, R.id.tvClipStatus)
                            if (tvClipStatus != null) {
                                val binding = ThreeIconRowBinding(
                                    view as LinearLayout, clipPendingCover, icClipThumbsDown, icClipThumbsUp,
                                    imgClipCover, tvClipLabel, tvClipStatus, 0,
                                )
                                return ClipCardViewHolder(binding)
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder always returns a ClipCardViewHolder and never
        // another holder type.
        val h = holder as ClipCardViewHolder
        val item = getItem(position)
        val b = h.binding
        b.tvClipLabel.text = item.label
        // The cover is cleared first because holders are recycled. Without this, a card whose
        // poster is not loaded below would keep the image of the item the holder last showed.
        b.imgClipCover.load(null as String?)
        if (item.pending) {
            // 生成中：显示占位遮罩，隐藏点赞/点踩
            b.llPendingCover.visibility = View.VISIBLE
            b.icClipThumbsUp.visibility = View.GONE   // thumbsUp 仅 ready 态
            b.icClipThumbsDown.visibility = View.GONE  // thumbsDown 仅 ready 态
            b.tvClipStatus.setBackgroundResource(R.drawable.bg_mv_status_pill_pending)
            b.tvClipStatus.setTextColor(h.itemView.context.getColor(R.color.mv_wizard_pending_status_text))
            b.tvClipStatus.setText(R.string.mv_wizard_status_pending)
        } else {
            // 已生成：显示点赞/点踩，并加载非空白的封面图
            b.llPendingCover.visibility = View.GONE
            b.icClipThumbsUp.visibility = View.VISIBLE  // 👍
            b.icClipThumbsDown.visibility = View.VISIBLE // 👎
            b.tvClipStatus.setBackgroundResource(R.drawable.bg_mv_status_pill_success)
            b.tvClipStatus.setTextColor(h.itemView.context.getColor(R.color.mv_wizard_status_success_text))
            b.tvClipStatus.setText(R.string.mv_wizard_status_success)
            // A null or blank URL leaves the cover cleared.
            item.posterUrl?.takeIf { !it.isNullOrBlank() }?.let { url ->
                b.imgClipCover.let { img ->
                    img.load(url) {
                        crossfade(true)
                    }
                }
            }
        }
        // The listener is replaced on every bind and captures this item, so a click reports the
        // item last bound to the row. The value returned by onClick is ignored.
        h.itemView.setOnClickListener { onClick(item) }
    }

    companion object {
        @JvmField
        val DIFF_CALLBACK = MultiTypeDiffCallback<ClipCardItem>(9)
    }
}

// Names of the clip card's views in the shared three-icon binding.
private val ThreeIconRowBinding.llPendingCover get() = row
/**
 * onBindViewHolder reaches the card's views only through these getters, so they decide which view
 * each visibility, colour or text change lands on.
 */
private val ThreeIconRowBinding.icClipThumbsDown get() = firstIcon
private val ThreeIconRowBinding.icClipThumbsUp get() = secondIcon
private val ThreeIconRowBinding.imgClipCover get() = thirdIcon
private val ThreeIconRowBinding.tvClipLabel get() = firstText
private val ThreeIconRowBinding.tvClipStatus get() = secondText
