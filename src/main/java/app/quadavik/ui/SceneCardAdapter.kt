/*
 * Shows MV wizard scene cards whose name, duration and tempo texts come from SceneCardItem, and
 * whose variable set of text blocks is rebuilt inside a container on every bind.
 * onCreateViewHolder inflates item_mv_scene_card, finds four required child views and packs them
 * into a SubtitleTrack held by SceneCardViewHolder. onBindViewHolder reads them back through its
 * executorRef, spans, renderers and times members.
 */
package app.quadavik.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.viewbinding.ViewBindings
import app.track.SubtitleTrack
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback

/**
 * MV 向导场景卡：名称、时长、节奏与多块说明。
 */
class SceneCardAdapter(
    diffCallback: DiffUtil.ItemCallback<Any>,
) : ListAdapter<Any, SceneCardViewHolder>(diffCallback) {

    companion object {
        @JvmField
        val CREATOR = MultiTypeDiffCallback<Any>(12)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): SceneCardViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_mv_scene_card,
                parent,
                false,
            )
        // Each lookup first records its ID in missingId, so a null result leaves the throw below
        // naming that view.
        var missingId = R.id.blocksContainer
        val blocksContainer = ViewBindings.findChildViewById<LinearLayout>(view, R.id.blocksContainer)
        if (blocksContainer != null) {
            missingId = R.id.tvSceneDuration
            val tvSceneDuration = ViewBindings.findChildViewById<TextView>(view, R.id.tvSceneDuration)
            if (tvSceneDuration != null) {
                missingId = R.id.tvSceneName
                val tvSceneName = ViewBindings.findChildViewById<TextView>(view, R.id.tvSceneName)
                if (tvSceneName != null) {
                    missingId = R.id.tvSceneTempo
                    val tvSceneTempo = ViewBindings.findChildViewById<TextView>(view, R.id.tvSceneTempo)
                    if (tvSceneTempo != null) {
                        // Built only after all four lookups succeed. The root cast throws if
                        // item_mv_scene_card has a non-LinearLayout root.
                        val binding =
                            SubtitleTrack(
                                view as LinearLayout,
                                blocksContainer,
                                tvSceneDuration,
                                tvSceneName,
                                tvSceneTempo,
                                7,
                            )
                        return SceneCardViewHolder(binding)
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(
        holder: SceneCardViewHolder,
        position: Int,
    ) {
        val item = getItem(position) as SceneCardItem
        (holder.binding.executorRef as TextView).text = item.name
        (holder.binding.spans as TextView).text = item.duration
        (holder.binding.renderers as TextView).text = item.tempo
        // Cleared first because a recycled holder still holds the block views of its previous
        // item; without this the blocks would pile up. An empty blocks list leaves it empty.
        val container = holder.binding.times as LinearLayout
        container.removeAllViews()
        val inflater = LayoutInflater.from(container.context)
        item.blocks.forEachIndexed { index, block ->
            val blockView =
                inflater.inflate(
                    R.layout.view_mv_wizard_block,
                    container,
                    false,
                )
            blockView.findViewById<TextView>(R.id.tvBlockTitle).text = block.title
            blockView.findViewById<TextView>(R.id.tvBlockBody).text = block.body
            // Inflating with container as parent but not attached yields
            // LinearLayout.LayoutParams, which is what lets this cast succeed.
            val lp = blockView.layoutParams as LinearLayout.LayoutParams
            // Converts 8dp to pixels, truncated by toInt. At density 1.33125 this gives 10.65,
            // which is stored as 10. The first block gets this margin too.
            lp.topMargin = (8 * container.resources.displayMetrics.density).toInt()
            blockView.layoutParams = lp
            // Only the first block receives a fresh generated ID; later blocks keep whatever ID
            // the block layout declares.
            if (index == 0) {
                blockView.id = View.generateViewId()
            }
            container.addView(blockView)
        }
    }
}
