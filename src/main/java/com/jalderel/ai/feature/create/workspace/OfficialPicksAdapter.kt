/*
 * Shows a fixed list of character presets as pick cards in a RecyclerView, highlights the one
 * whose ID matches the selectedId lambda and reports taps through onSelect. Each card is inflated
 * from a layout, wrapped in a FourSlotBinding and held by PickViewHolder, and its image loads
 * asynchronously with Coil.
 */
package com.jalderel.ai.feature.create.workspace

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.FourSlotBinding
import androidx.viewbinding.ViewBindings
import coil.Coil
import coil.request.ImageRequest
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mvagent.character.CharacterPreset

internal class OfficialPicksAdapter(
    private val items: List<CharacterPreset>,
    private val selectedId: () -> String?,
    internal val onSelect: (String) -> Unit,
) : RecyclerView.Adapter<PickViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_create_official_pick, parent, false)
        // 记录当前查找的子 View，缺失时用于报错
        var missingId = R.id.iv_pick
        val ivPick = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_pick)
        // If either lookup fails, control falls through to the throw, and missingId names
        // whichever ID was being looked for at that point.
        if (ivPick != null) {
            // The layout root must be a FrameLayout, otherwise this cast throws.
            val root = view as FrameLayout
            missingId = R.id.pick_stroke
            val pickStroke = ViewBindings.findChildViewById<View>(view, R.id.pick_stroke)
            if (pickStroke != null) {
                val binding = FourSlotBinding(root, ivPick, root, pickStroke, 16)
                return PickViewHolder(binding)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: PickViewHolder, position: Int) {
        val item = items[position]
        // Selection is read at bind time, so after onSelect changes it the adapter must be
        // notified before the backgrounds refresh.
        val isSelected = item.id == selectedId()
        (holder.binding.i as View).setBackgroundResource(
            if (isSelected) R.drawable.bg_create_workspace_scene_card_selected
            else R.drawable.bg_create_workspace_scene_card,
        )
        val ivPick = holder.binding.d as ImageView
        val loader = Coil.imageLoader(ivPick.context)
        val builder = ImageRequest.Builder(ivPick.context).data(item.remoteImageUrl).target(ivPick)
        // The preset's placeholder shows while loading and stays if the load fails.
        builder.placeholder(item.placeholderRes)
        builder.error(item.placeholderRes)
        loader.enqueue(builder.build())
        (holder.binding.e as FrameLayout).setOnClickListener { onSelect(item.id) }
    }
}
