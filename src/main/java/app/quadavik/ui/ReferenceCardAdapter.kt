/*
 * Shows MV wizard reference cards, each with a label, a status pill and either a pending
 * placeholder or a cover image loaded by Coil. onCreateViewHolder inflates item_mv_reference_card,
 * finds its six child views and wraps them in a ThreeIconRowBinding, whose generic slots are
 * renamed by the private extension properties at the end. onBindViewHolder sets every visibility,
 * color and status text for the pending or finished state on each bind, so a recycled card keeps
 * nothing from its last item. Taps hand the bound item to onClick.
 */
package app.quadavik.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.viewbinding.ViewBindings
import app.binding.ThreeIconRowBinding
import coil.Coil
import coil.dispose
import coil.request.ImageRequest
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback

/**
 * MV 向导参照卡：待处理封面与成片缩略图（Coil）可切换。
 */
class ReferenceCardAdapter(
    val onClick: (Any?) -> Any?,
) : ListAdapter<Any, ClipCardBindingViewHolder>(CREATOR) {

    /**
     * Shared DiffUtil callback handed to ListAdapter, so submitted lists are diffed by
     * MultiTypeDiffCallback.
     */
    companion object {
        @JvmField
        val CREATOR = MultiTypeDiffCallback<Any>(11)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ClipCardBindingViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_mv_reference_card,
                parent,
                false,
            )
        // missingId is moved forward just before each lookup, so a null result leaves the throw
        // below naming that view. If icRefThumbsUp is absent, the first check passes, missingId is
        // R.id.icRefThumbsUp and the nested ifs fall through to the throw.
        var missingId = R.id.icRefThumbsDown
        val icRefThumbsDown = ViewBindings.findChildViewById<ImageView>(view, R.id.icRefThumbsDown)
        if (icRefThumbsDown != null) {
            missingId = R.id.icRefThumbsUp
            val icRefThumbsUp = ViewBindings.findChildViewById<ImageView>(view, R.id.icRefThumbsUp)
            if (icRefThumbsUp != null) {
                missingId = R.id.imgRefCover
                val imgRefCover = ViewBindings.findChildViewById<ImageView>(view, R.id.imgRefCover)
                if (imgRefCover != null) {
                    missingId = R.id.refPendingCover
                    val refPendingCover = ViewBindings.findChildViewById<LinearLayout>(view, R.id.refPendingCover)
                    if (refPendingCover != null) {
                        missingId = R.id.tvRefLabel
                        val tvRefLabel = ViewBindings.findChildViewById<TextView>(view, R.id.tvRefLabel)
                        if (tvRefLabel != null) {
                            missingId = R.id.tvRefStatus
                            val tvRefStatus = ViewBindings.findChildViewById<TextView>(view, R.id.tvRefStatus)
                            if (tvRefStatus != null) {
                                // Reached only when all six views were found. The root cast throws
                                // if the layout's root is another view type.
                                val binding =
                                    ThreeIconRowBinding(
                                        view as LinearLayout,
                                        icRefThumbsDown,
                                        icRefThumbsUp,
                                        imgRefCover,
                                        refPendingCover,
                                        tvRefLabel,
                                        tvRefStatus,
                                    )
                                return ClipCardBindingViewHolder(binding)
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(
        holder: ClipCardBindingViewHolder,
        position: Int,
    ) {
        // Assumes every submitted item is a ReferenceCardItem; any other type throws
        // ClassCastException here.
        val item = getItem(position) as ReferenceCardItem
        holder.binding.tvRefLabel.text = item.label
        // Drop the previous item's cover and any request still loading into this view.
        holder.binding.imgRefCover.dispose()
        holder.binding.imgRefCover.setImageDrawable(null)
        // Pending cards show the placeholder and hide both rating icons. They never start an image
        // load, so imgRefCover stays cleared.
        if (item.pending) {
            holder.binding.refPendingCover.visibility = View.VISIBLE
            holder.binding.icRefThumbsUp.visibility = View.GONE
            holder.binding.icRefThumbsDown.visibility = View.GONE
            holder.binding.tvRefStatus.setBackgroundResource(R.drawable.bg_mv_status_pill_pending)
            holder.binding.tvRefStatus.setTextColor(
                holder.binding.root.context.getColor(R.color.mv_wizard_pending_status_text),
            )
            holder.binding.tvRefStatus.setText(R.string.mv_wizard_status_pending)
        } else {
            holder.binding.refPendingCover.visibility = View.GONE
            holder.binding.icRefThumbsUp.visibility = View.VISIBLE
            holder.binding.icRefThumbsDown.visibility = View.VISIBLE
            holder.binding.tvRefStatus.setBackgroundResource(R.drawable.bg_mv_status_pill_success)
            holder.binding.tvRefStatus.setTextColor(
                holder.binding.root.context.getColor(R.color.mv_wizard_status_success_text),
            )
            holder.binding.tvRefStatus.setText(R.string.mv_wizard_status_success)
            // A null, empty or whitespace-only URL such as "  " yields null, so no request is made
            // and the cover stays empty.
            val cover = item.coverUrl?.takeIf { it.isNotBlank() }
            if (cover != null) {
                // Loads asynchronously into imgRefCover with a crossfade. The request is bound to
                // that view, which lets the dispose call above cancel it when the holder is
                // rebound.
                Coil.imageLoader(holder.binding.imgRefCover.context).enqueue(
                    ImageRequest.Builder(holder.binding.imgRefCover.context)
                        .data(cover)
                        .target(holder.binding.imgRefCover)
                        .crossfade(true)
                        .build(),
                )
            }
        }
        // Replaced on every bind and capturing this item, so a recycled card reports the item it
        // currently shows. onClick's return value is ignored.
        holder.binding.root.setOnClickListener { onClick.invoke(item) }
    }
}

// Names of the reference card's views in the shared three-icon binding.
private val ThreeIconRowBinding.refPendingCover get() = row
private val ThreeIconRowBinding.icRefThumbsDown get() = firstIcon
private val ThreeIconRowBinding.icRefThumbsUp get() = secondIcon
private val ThreeIconRowBinding.imgRefCover get() = thirdIcon
private val ThreeIconRowBinding.tvRefLabel get() = firstText
private val ThreeIconRowBinding.tvRefStatus get() = secondText
