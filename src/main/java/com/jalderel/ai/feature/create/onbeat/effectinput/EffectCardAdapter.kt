/*
 * Binds a fixed list of effect templates to card views in a RecyclerView grid. Each holder's
 * height is set from the parent's measured content width when the holder is created. Binding then
 * loads the cover asynchronously through Coil and marks the card as selected by comparing its id
 * with selectedId. Taps go unchanged to onClick, so the caller decides what selection changes.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import com.jalderel.ai.R
import com.jalderel.ai.databinding.ItemOnbeatEffectCardBinding
import com.jalderel.ai.spec.discover.EffectVideo

/** 模板卡 adapter：封面走 Coil 圆角 18dp；选中项切换描边并显示勾选角标。 */
class EffectCardAdapter(
    private val items: List<EffectVideo>,
    private val selectedId: Long?,
    internal val onClick: (EffectVideo) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemOnbeatEffectCardBinding.inflate(
            LayoutInflater.from(parent.context), parent, false,
        )
        // item 尺寸按 parent 内容区动态算：cardW = (内容宽 - 14dp 间距) / 2，无有效宽度时退回 150dp；
        // 高 = cardW * 188/150
        val density = parent.resources.displayMetrics.density
        val spacingPx = (14 * density).toInt()
        val viewportW = parent.measuredWidth - parent.paddingStart - parent.paddingEnd
        // Width comes from MATCH_PARENT, so cardW only feeds the height. For example, a 1080 px
        // parent with no padding at density 3 gives spacing 42, cardW (1080 - 42) / 2 = 519 and
        // height 650. An unmeasured parent (width 0) falls back to cardW 450 and height 564.
        val cardW = if (viewportW - spacingPx > 0) (viewportW - spacingPx) / 2 else (150 * density).toInt()
        val cardH = (cardW * 188f / 150f).toInt()
        binding.root.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, cardH,
        )
        return EffectCardViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns EffectCardViewHolder.
        val b = (holder as EffectCardViewHolder).binding
        val effect = items[position]
        val density = b.root.resources.displayMetrics.density
        val cornerPx = 18 * density
        val imageRequest = ImageRequest.Builder(b.cardCover.context)
            .data(effect.coverUrl)
            .target(b.cardCover)
            .crossfade(true)
            .transformations(RoundedCornersTransformation(cornerPx))
            .build()
        Coil.imageLoader(b.cardCover.context).enqueue(imageRequest)

        // selectedId is fixed for each adapter, so a null value leaves every card unselected, and
        // the highlight changes only when a new adapter is built.
        val isSelected = selectedId != null && effect.id == selectedId
        b.cardStroke.setBackgroundResource(
            if (isSelected) R.drawable.bg_onbeat_effect_card_selected
            else R.drawable.bg_onbeat_effect_card_unselected,
        )
        b.checkBadge.visibility = if (isSelected) View.VISIBLE else View.GONE

        b.cardContainer.setOnClickListener { onClick(effect) }
    }
}
