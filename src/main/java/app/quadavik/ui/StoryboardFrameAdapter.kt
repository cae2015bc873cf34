/*
 * Shows storyboard frames in a RecyclerView list, binding each StoryboardFrameItem to a row
 * inflated from item_mv_storyboard_frame and wrapped in the shared three-icon binding, which is
 * read through the renamed getters at the end of the file. onCreateViewHolder checks that every
 * required child view exists before a holder is made. onBindViewHolder then switches the row
 * between a pending look and a finished look with feedback icons and a cover image. Clicks go to
 * ToggleClickListener objects built from the adapter and the bound item, and list diffing uses the
 * shared diffCallback.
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
import coil.ImageLoader
import coil.request.ImageRequest
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceLambda
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback

/**
 * Neither callback is invoked in this file; each ToggleClickListener is handed the adapter itself
 * as this.
 */
class StoryboardFrameAdapter(
    val onFrameClick: SwitchLambda,
    val onFeedback: FastWorkspaceLambda,
) : ListAdapter<StoryboardFrameItem, ReferenceRowViewHolder>(diffCallback) {

    /**
     * Each lookup runs only if the one before it succeeded, so the method either returns a holder
     * or throws. For example, if tvFrameIndex is absent, the four lookups before it succeed,
     * missingId is left at R.id.tvFrameIndex, and the message names that resource.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferenceRowViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_mv_storyboard_frame, parent, false)
        // The id of the last lookup names the missing child view
        var missingId = R.id.framePendingCover
        val framePendingCover = ViewBindings.findChildViewById<LinearLayout>(view, R.id.framePendingCover)
        if (framePendingCover != null) {
            missingId = R.id.icFrameThumbsDown
            val icFrameThumbsDown = ViewBindings.findChildViewById<ImageView>(view, R.id.icFrameThumbsDown)
            if (icFrameThumbsDown != null) {
                missingId = R.id.icFrameThumbsUp
                val icFrameThumbsUp = ViewBindings.findChildViewById<ImageView>(view, R.id.icFrameThumbsUp)
                if (icFrameThumbsUp != null) {
                    missingId = R.id.imgFrameCover
                    val imgFrameCover = ViewBindings.findChildViewById<ImageView>(view, R.id.imgFrameCover)
                    if (imgFrameCover != null) {
                        missingId = R.id.tvFrameIndex
                        val tvFrameIndex = ViewBindings.findChildViewById<TextView>(view, R.id.tvFrameIndex)
                        if (tvFrameIndex != null) {
                            missingId = R.id.tvFrameStatus
                            val tvFrameStatus = ViewBindings.findChildViewById<TextView>(view, R.id.tvFrameStatus)
                            if (tvFrameStatus != null) {
                                // The inflated root must be a LinearLayout, or this cast throws
                                // ClassCastException.
                                val binding = ThreeIconRowBinding(
                                    view as LinearLayout,
                                    framePendingCover,
                                    icFrameThumbsDown,
                                    icFrameThumbsUp,
                                    imgFrameCover,
                                    tvFrameIndex,
                                    tvFrameStatus,
                                    2
                                )
                                return ReferenceRowViewHolder(binding)
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    /**
     * Both branches set the cover overlay, both icons and the status pill, because a recycled
     * holder may last have shown an item in the other state.
     */
    override fun onBindViewHolder(holder: ReferenceRowViewHolder, position: Int) {
        val item = getItem(position)
        val binding = holder.binding

        binding.tvFrameIndex.text = item.label

        if (item.pending) {
            binding.framePendingCover.visibility = View.VISIBLE
            binding.icFrameThumbsUp.visibility = View.GONE
            binding.icFrameThumbsDown.visibility = View.GONE
            // Listeners from an earlier finished bind still hold that older item, so they are
            // dropped here.
            binding.icFrameThumbsUp.setOnClickListener(null)
            binding.icFrameThumbsDown.setOnClickListener(null)

            val pendingColor = binding.root.context.getColor(R.color.mv_wizard_pending_status_text)
            binding.tvFrameStatus.setBackgroundResource(R.drawable.bg_mv_status_pill_pending)
            binding.tvFrameStatus.setTextColor(pendingColor)
            binding.tvFrameStatus.setText(R.string.mv_wizard_status_pending)
        } else {
            binding.framePendingCover.visibility = View.GONE
            binding.icFrameThumbsUp.visibility = View.VISIBLE
            binding.icFrameThumbsDown.visibility = View.VISIBLE

            val primaryColor = binding.root.context.getColor(R.color.mv_wizard_text_primary)
            val feedbackInactiveColor =
                binding.root.context.getColor(R.color.mv_wizard_icon_feedback)

            // Feedback has three states: true highlights only thumbs-up, false highlights only
            // thumbs-down, and null leaves both inactive. For example, feedback = false gives
            // upColor = feedbackInactiveColor and downColor = primaryColor.
            val upColor = if (item.feedback == true) primaryColor else feedbackInactiveColor
            val downColor = if (item.feedback == false) primaryColor else feedbackInactiveColor
            binding.icFrameThumbsUp.setColorFilter(upColor)
            binding.icFrameThumbsDown.setColorFilter(downColor)
            // New listeners are made on every bind, so each one holds the item shown now;
            // thumbs-up passes 0 and thumbs-down passes 1.
            binding.icFrameThumbsUp.setOnClickListener(
                ToggleClickListener(
                    this,
                    item,
                    0
                )
            )
            binding.icFrameThumbsDown.setOnClickListener(
                ToggleClickListener(
                    this,
                    item,
                    1
                )
            )

            binding.tvFrameStatus.setBackgroundResource(R.drawable.bg_mv_status_pill_success)
            binding.tvFrameStatus.setTextColor(
                binding.root.context.getColor(R.color.mv_wizard_status_success_text)
            )
            binding.tvFrameStatus.setText(R.string.mv_wizard_status_success)

            // A null or blank URL skips the request, so no cover load is started and the cover
            // stays cleared. Pending frames never load a cover at all.
            binding.imgFrameCover.setImageDrawable(null)
            item.coverUrl
                ?.takeIf { it.isNotBlank() }
                ?.let { coverUrl ->
                    val imageView = binding.imgFrameCover
                    // Coil's loader for this context runs the request asynchronously; the
                    // placeholder shows while it loads, and the same drawable stays if loading
                    // fails.
                    val loader: ImageLoader = Coil.imageLoader(imageView.context)
                    val builder = ImageRequest.Builder(imageView.context)
                        .data(coverUrl)
                        .target(imageView)
                    builder.crossfade(true)
                    builder.placeholder(R.drawable.bg_mv_card_cover)
                    builder.error(R.drawable.bg_mv_card_cover)
                    loader.enqueue(builder.build())
                }
        }

        // The whole row stays clickable in both states, with code 2, so a pending frame still
        // reaches a ToggleClickListener.
        binding.root.setOnClickListener(
            ToggleClickListener(
                this,
                item,
                2
            )
        )
    }

    companion object {
        /**
         * Kept in the companion because the superclass constructor call cannot read instance
         * members; one instance serves every adapter.
         */
        val diffCallback = MultiTypeDiffCallback<StoryboardFrameItem>(15)
    }
}

// Names of the storyboard frame's views in the shared three-icon binding.
private val ThreeIconRowBinding.framePendingCover get() = row
private val ThreeIconRowBinding.icFrameThumbsDown get() = firstIcon
private val ThreeIconRowBinding.icFrameThumbsUp get() = secondIcon
private val ThreeIconRowBinding.imgFrameCover get() = thirdIcon
private val ThreeIconRowBinding.tvFrameIndex get() = firstText
private val ThreeIconRowBinding.tvFrameStatus get() = secondText
