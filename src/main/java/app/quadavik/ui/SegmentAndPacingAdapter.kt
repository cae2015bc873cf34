/*
 * One adapter drives two kinds of rows: pacing rows that show PacingItem values and segment cards
 * that show SegmentDisplayItem values. The viewType field set in the constructor fixes the
 * inflated layout, the holder type and the item cast. The viewType that RecyclerView passes in is
 * ignored, so one instance shows only one kind of row, and its list must hold only the matching
 * item type. Pacing views are reached through private getters over FourTextBinding, while segment
 * views come from ItemMvSegmentCardBinding. The companion provides diff callbacks of the type the
 * constructor takes.
 */
package app.quadavik.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.cardbinding.ItemMvSegmentCardBinding
import app.binding.FourTextBinding
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback
import com.jalderel.ai.spec.agent.preview.PacingItem

/**
 * Segment/Pacing RecyclerView 的适配器——单一类同时产出两种 viewType。
 * 区分策略：通过 viewType 构造参数切换 ViewHolder；onCreateViewHolder 用
 * viewType 选 inflate 的布局；onBindViewHolder 用同一个 viewType 决定强转
 * 的 ViewHolder 类型 + 取值的数据类型。
 */
class SegmentAndPacingAdapter(config: DiffUtil.ItemCallback<Any>, val viewType: Int) : ListAdapter<Any, RecyclerView.ViewHolder>(config) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any constructor viewType other than VIEW_TYPE_PACING produces segment cards, not only
        // one dedicated segment value.
        return when (this.viewType) {
            VIEW_TYPE_PACING -> {
                val view = inflater.inflate(R.layout.item_mv_pacing_item, parent, false)
                // 记录当前查找的 id，缺失时报出其资源名
                var missingId = R.id.tvCutDensity
                val tvCutDensity = ViewBindings.findChildViewById<TextView>(view, R.id.tvCutDensity)
                if (tvCutDensity != null) {
                    missingId = R.id.tvPaceCategory
                    val tvPaceCategory = ViewBindings.findChildViewById<TextView>(view, R.id.tvPaceCategory)
                    if (tvPaceCategory != null) {
                        missingId = R.id.tvPaceEnergy
                        val tvPaceEnergy = ViewBindings.findChildViewById<TextView>(view, R.id.tvPaceEnergy)
                        if (tvPaceEnergy != null) {
                            missingId = R.id.tvPaceName
                            val tvPaceName = ViewBindings.findChildViewById<TextView>(view, R.id.tvPaceName)
                            if (tvPaceName != null) {
                                val binding = FourTextBinding(
                                    view as LinearLayout, tvCutDensity, tvPaceCategory, tvPaceEnergy, tvPaceName, 2,
                                )
                                return PacingItemViewHolder(binding)
                            }
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            else -> {
                val view = inflater.inflate(R.layout.item_mv_segment_card, parent, false)
                // This is the same lookup chain as the pacing branch: the exception names the
                // first missing id, starting here with blockPaceCategory.
                var missingId = R.id.blockPaceCategory
                val blockPaceCategory = ViewBindings.findChildViewById<LinearLayout>(view, R.id.blockPaceCategory)
                if (blockPaceCategory != null) {
                    missingId = R.id.tvPaceCategory
                    val tvPaceCategory = ViewBindings.findChildViewById<TextView>(view, R.id.tvPaceCategory)
                    if (tvPaceCategory != null) {
                        missingId = R.id.tvSegmentEnergy
                        val tvSegmentEnergy = ViewBindings.findChildViewById<TextView>(view, R.id.tvSegmentEnergy)
                        if (tvSegmentEnergy != null) {
                            missingId = R.id.tvSegmentLabel
                            val tvSegmentLabel = ViewBindings.findChildViewById<TextView>(view, R.id.tvSegmentLabel)
                            if (tvSegmentLabel != null) {
                                missingId = R.id.tvSegmentTime
                                val tvSegmentTime = ViewBindings.findChildViewById<TextView>(view, R.id.tvSegmentTime)
                                if (tvSegmentTime != null) {
                                    // The segment card is bound through ItemMvSegmentCardBinding and held by
                                    // QuadaVikItemViewHolder. bindSegment casts its text fields to
                                    // TextView.
                                    val binding = ItemMvSegmentCardBinding(
                                        view as LinearLayout, blockPaceCategory, tvPaceCategory, tvSegmentEnergy,
                                        tvSegmentLabel, tvSegmentTime, 12,
                                    )
                                    return QuadaVikItemViewHolder(binding)
                                }
                            }
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This must branch on the same field as onCreateViewHolder. A holder or an item of the
        // other kind would fail these casts with ClassCastException.
        when (viewType) {
            VIEW_TYPE_PACING -> {
                val h = holder as PacingItemViewHolder
                bindPacing(h, getItem(position) as PacingItem)
            }
            else -> {
                val h = holder as QuadaVikItemViewHolder
                bindSegment(h, getItem(position) as SegmentDisplayItem)
            }
        }
    }

    /**
     * toInt drops any fraction from the times, so a start of 12.8 and an end of 20.4 print as 12
     * and 20. Each branch below sets visibility both when showing and when hiding, so a recycled
     * card never keeps the previous segment's energy pill or pace block.
     */
    private fun bindSegment(holder: QuadaVikItemViewHolder, item: SegmentDisplayItem) {
        val b = holder.binding
        val tvSegmentEnergy = b.tvSegmentEnergy as TextView
        (b.tvSegmentLabel as TextView).text = item.segmentLabel
        (b.tvSegmentTime as TextView).text = holder.itemView.context.getString(
            R.string.segment_time_format, item.startTime.toInt(), item.endTime.toInt(),
        )
        // A null energyScore hides the pill. Otherwise a score of 7 or more gets the high
        // background and text colour, and a score of 6 gets the low ones.
        item.energyScore?.let { energy ->
            tvSegmentEnergy.visibility = View.VISIBLE
            tvSegmentEnergy.text =
                holder.itemView.context.getString(R.string.segment_energy_format, energy)
            val isHigh = energy >= 7
            tvSegmentEnergy.setBackgroundResource(
                if (isHigh) R.drawable.bg_mv_pill_energy_high else R.drawable.bg_mv_pill_energy_low,
            )
            tvSegmentEnergy.setTextColor(
                b.root.context.getColor(
                    if (isHigh) R.color.mv_wizard_segment_text_high else R.color.mv_wizard_segment_text_low,
                ),
            )
        } ?: run { tvSegmentEnergy.visibility = View.GONE }

        // A blank category hides the block just as null does, so a whitespace-only category never
        // leaves the block visible with empty text.
        if (item.paceCategory.isNullOrBlank()) {
            b.blockPaceCategory.visibility = View.GONE
        } else {
            b.blockPaceCategory.visibility = View.VISIBLE
            (b.tvPaceCategory as TextView).text = item.paceCategory
        }
    }

    /**
     * Unlike bindSegment, this method reads energyScore without a null check and never changes
     * visibility, so every pacing row shows all four texts. The 7-point threshold and the styles
     * match bindSegment, and changing one without the other would make the two lists style energy
     * differently.
     */
    private fun bindPacing(holder: PacingItemViewHolder, item: PacingItem) {
        val b = holder.binding
        val ctx = holder.itemView.context
        b.tvPaceName.text = item.segmentLabel
        b.tvPaceCategory.text = item.paceCategory

        b.tvPaceEnergy.text = ctx.getString(R.string.segment_energy_format, item.energyScore)
        val isHigh = item.energyScore >= 7
        b.tvPaceEnergy.setBackgroundResource(
            if (isHigh) R.drawable.bg_mv_pill_energy_high else R.drawable.bg_mv_pill_energy_low,
        )
        b.tvPaceEnergy.setTextColor(
            ctx.getColor(
                if (isHigh) R.color.mv_wizard_segment_text_high else R.color.mv_wizard_segment_text_low,
            ),
        )

        b.tvCutDensity.text = item.cutDensityBias
    }

    companion object {
        const val VIEW_TYPE_PACING = 0

        @JvmField
        val SEGMENT_DIFF_CALLBACK = MultiTypeDiffCallback<Any>(10)

        @JvmField
        val PACING_DIFF_CALLBACK = MultiTypeDiffCallback<Any>(13)
    }
}

// Names of the pacing row's views in the shared four-text binding.
private val FourTextBinding.tvCutDensity get() = firstText
private val FourTextBinding.tvPaceCategory get() = secondText
private val FourTextBinding.tvPaceName get() = thirdText
private val FourTextBinding.tvPaceEnergy get() = fourthText
