/*
 * Shows music segments in a RecyclerView and diffs them with mode 0 of MultiTypeDiffCallback, so
 * rows are matched by index. Child views are looked up by hand into an ItemMusicSegmentBinding.
 * Binding sets the text, the selected or default background and the wave colour, and attaches a
 * ClickRouter built from the holder and this adapter.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.jalderel.ai.ClickRouter
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import compat.ColorResolver
import com.jalderel.ai.databinding.ItemMusicSegmentBinding

class SegmentAdapter(
    val onSegmentSelected: SwitchLambda
) : ListAdapter<Any, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        val diffCallback = MultiTypeDiffCallback<Any>(0)
    }

    /**
     * Looks up duration, then label, then wave bar, and throws a NullPointerException naming the
     * first one not found. For example, a layout lacking both tvSegmentLabel and waveBar reports
     * tvSegmentLabel.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_music_segment, parent, false)
        val layout = view as LinearLayout
        // Tracks which child view is missing for the error message below
        var missingId = R.id.tvSegmentDuration
        val durationView = ViewBindings.findChildViewById<TextView>(view, R.id.tvSegmentDuration)
        if (durationView != null) {
            missingId = R.id.tvSegmentLabel
            val labelView = ViewBindings.findChildViewById<TextView>(view, R.id.tvSegmentLabel)
            if (labelView != null) {
                missingId = R.id.waveBar
                val waveBar = ViewBindings.findChildViewById<OnbeatWaveBarView>(view, R.id.waveBar)
                if (waveBar != null) {
                    val binding = ItemMusicSegmentBinding(layout, layout, durationView, labelView, waveBar)
                    return SegmentViewHolder(binding)
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Items are typed Any, so any item that is not a MusicSegment fails this cast, as it does in
     * the diff callback.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as SegmentViewHolder
        val item = getItem(position)
        val segment = item as MusicSegment
        (vh.binding.tvSegmentLabel as TextView).text = segment.label
        (vh.binding.tvSegmentDuration as TextView).text = segment.duration

        val ctx = (vh.binding.root as LinearLayout).context
        val waveBar = vh.binding.waveBar as OnbeatWaveBarView
        // Both branches set the background and bar colour because holders are recycled, so a
        // reused row does not keep an earlier highlight.
        if (segment.selected) {
            (vh.binding.container as LinearLayout).setBackgroundResource(R.drawable.bg_onbeat_clip_selected)
            waveBar.barColor = ColorResolver.getColor(ctx, R.color.onbeat_wave_selected)
        } else {
            (vh.binding.container as LinearLayout).setBackgroundResource(R.drawable.bg_onbeat_clip_default)
            waveBar.barColor = ColorResolver.getColor(ctx, R.color.onbeat_wave_default)
        }

        // Each bind sets a new listener, replacing the one from the holder's previous position.
        vh.itemView.setOnClickListener(ClickRouter(7, vh, this))
    }

    /** Replaces the shown rows; the diff callback keeps unchanged rows in place. */
    fun submit(items: List<Any>) = submitList(items)
}
