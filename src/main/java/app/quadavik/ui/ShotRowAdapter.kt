/*
 * Shows MV wizard shot rows, each with a name, a duration, a purpose, and start, action and end
 * texts taken from ShotRowItem. onCreateViewHolder inflates item_mv_shot_row, resolves six
 * required TextViews and wraps them with the root in an ItemMvShotRowBinding for
 * ShotRowViewHolder, throwing if any is absent. onBindViewHolder overwrites all six texts on every
 * bind, so recycled rows carry no stale content. Rows have no click handling.
 */
package app.quadavik.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.viewbinding.ViewBindings
import app.rowbinding.ItemMvShotRowBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback

/**
 * 镜头行：名称、时长、用途与开始 / 动作 / 结束 三段展示。
 */
class ShotRowAdapter(
    diffCallback: DiffUtil.ItemCallback<Any>,
) : ListAdapter<Any, ShotRowViewHolder>(diffCallback) {

    /**
     * Shared MultiTypeDiffCallback exposed as a static field. The adapter itself diffs with the
     * callback passed to its constructor.
     */
    companion object {
        @JvmField
        val CREATOR = MultiTypeDiffCallback<Any>(14)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShotRowViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_mv_shot_row,
            parent,
            false,
        )
        // missingId trails the lookups. If tvShotEndBody is the first null, the first two checks
        // pass, missingId is R.id.tvShotEndBody, and that name goes into the exception.
        var missingId = R.id.tvShotActionBody
        val tvShotActionBody = ViewBindings.findChildViewById<TextView>(view, R.id.tvShotActionBody)
        if (tvShotActionBody != null) {
            missingId = R.id.tvShotDuration
            val tvShotDuration = ViewBindings.findChildViewById<TextView>(view, R.id.tvShotDuration)
            if (tvShotDuration != null) {
                missingId = R.id.tvShotEndBody
                val tvShotEndBody = ViewBindings.findChildViewById<TextView>(view, R.id.tvShotEndBody)
                if (tvShotEndBody != null) {
                    missingId = R.id.tvShotName
                    val tvShotName = ViewBindings.findChildViewById<TextView>(view, R.id.tvShotName)
                    if (tvShotName != null) {
                        missingId = R.id.tvShotPurpose
                        val tvShotPurpose = ViewBindings.findChildViewById<TextView>(view, R.id.tvShotPurpose)
                        if (tvShotPurpose != null) {
                            missingId = R.id.tvShotStartBody
                            val tvShotStartBody = ViewBindings.findChildViewById<TextView>(view, R.id.tvShotStartBody)
                            if (tvShotStartBody != null) {
                                // Constructed only after all six lookups succeed. The LinearLayout
                                // cast throws if the layout root is another view type.
                                val binding = ItemMvShotRowBinding(
                                    view as LinearLayout,
                                    tvShotActionBody,
                                    tvShotDuration,
                                    tvShotEndBody,
                                    tvShotName,
                                    tvShotPurpose,
                                    tvShotStartBody,
                                    8,
                                )
                                return ShotRowViewHolder(binding)
                            }
                        }
                    }
                }
            }
        }
        // Any missing view makes creation fail at once with that view's resource name, instead of
        // returning a holder with null views.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: ShotRowViewHolder, position: Int) {
        // Assumes every list item is a ShotRowItem; other types throw ClassCastException.
        val item = getItem(position) as ShotRowItem
        (holder.binding.tvShotName as TextView).text = item.name
        (holder.binding.tvShotDuration as TextView).text = item.duration
        (holder.binding.tvShotPurpose as TextView).text = item.purpose
        (holder.binding.tvShotStartBody as TextView).text = item.startBody
        (holder.binding.tvShotActionBody as TextView).text = item.actionBody
        (holder.binding.tvShotEndBody as TextView).text = item.endBody
    }
}
