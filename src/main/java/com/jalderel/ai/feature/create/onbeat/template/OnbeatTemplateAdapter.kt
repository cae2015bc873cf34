package com.jalderel.ai.feature.create.onbeat.template

import android.view.LayoutInflater
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import bindings.ItemOnbeatTemplateBinding
import com.jalderel.ai.ClickRouter
import com.jalderel.ai.R
import com.jalderel.ai.SwitchLambda
import com.jalderel.ai.cache.CardId
import com.jalderel.ai.cache.CardPlayerController
import com.jalderel.ai.cache.TemplateData
import com.jalderel.ai.sync.internal.CardEntry
import com.jalderel.ai.feature.create.onbeat.generation.stages.MultiTypeDiffCallback
import app.image.loadImage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * ListAdapter backing the flat card grid.
 *
 * In onBindViewHolder a card with a preview URL is registered with [cpsm] together with its
 * template URL and aspect ratio, and a collector coroutine is launched for the holder.
 * An empty URL is skipped — the card stays on its cover thumbnail.
 */
internal class OnbeatTemplateAdapter(
    val cpsm: CardPlayerController,
    val lifecycleScope: LifecycleCoroutineScope,
    val onRegister: CardActionListener,
    val onForget: CardActionListener,
    val onCreateCtaTapped: SwitchLambda,
    val onMuteToggle: OnbeatTemplateTagAction,
) : ListAdapter<TemplateItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /** The mute button's action under the name the click hub reads. */
    val muteToggleListener: OnbeatTemplateTagAction get() = onMuteToggle

    /** Card currently selected. Drives the selected overlay visibility. */
    var selectedCardId: String? = null

    /** Single source of truth for preview mute (defaults muted). The mute button's glyph reads this. */
    var muted: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_onbeat_template, parent, false)
        // missingId always names the view being looked up, so the exception reports the first
        // absent ID in lookup order.
        var missingId = R.id.btnMute
        val btnMute = ViewBindings.findChildViewById<ImageView>(view, R.id.btnMute)
        if (btnMute != null) {
            missingId = R.id.ctaCreate
            val ctaCreate = ViewBindings.findChildViewById<LinearLayout>(view, R.id.ctaCreate)
            if (ctaCreate != null) {
                missingId = R.id.ivCover
                val ivCover = ViewBindings.findChildViewById<ImageView>(view, R.id.ivCover)
                if (ivCover != null) {
                    missingId = R.id.selectedOverlay
                    val selectedOverlay = ViewBindings.findChildViewById<FrameLayout>(view, R.id.selectedOverlay)
                    if (selectedOverlay != null) {
                        missingId = R.id.textureView
                        val textureView = ViewBindings.findChildViewById<TextureView>(view, R.id.textureView)
                        if (textureView != null) {
                            missingId = R.id.tvName
                            val tvName = ViewBindings.findChildViewById<TextView>(view, R.id.tvName)
                            if (tvName != null) {
                                missingId = R.id.videoPreviewContainer
                                if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.videoPreviewContainer) != null) {
                                    val binding = ItemOnbeatTemplateBinding(
                                        view as FrameLayout, btnMute, ctaCreate, ivCover, selectedOverlay,
                                        textureView, tvName, 9,
                                    )
                                    return OnbeatTemplateHolder(this, binding)
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as OnbeatTemplateHolder
        val item = getItem(position)
        val selected = item.id == selectedCardId
        val density = holder.itemView.resources.displayMetrics.density
        // Heights alternate by position: even rows 248dp, odd rows 214dp. At density 3.0 that
        // gives 744px and 642px; toInt truncates fractions.
        val heightPx = ((if (position % 2 == 0) 248 else 214) * density).toInt()
        holder.itemView.updateLayoutParams { height = heightPx }

        val binding = holder.binding
        // Drop whatever the holder was bound to before.
        holder.loadJob?.cancel()
        holder.loadJob = null
        holder.releaseSurface()
        holder.player = null

        val cardId = CardId(item.id)
        val thumbnail = item.coverUrl
        holder.boundCardId = cardId
        val imageView = binding.ivCover
        val texture = binding.textureView
        // The tag holds the last cover URL requested, so rebinding the same item skips a reload.
        if (imageView.getTag(R.id.ivCover) != thumbnail) {
            imageView.setTag(R.id.ivCover, thumbnail)
            imageView.loadImage(thumbnail) { SwitchLambda(item, 18)(this) }
        }
        holder.bindItem(item, selected)
        // A pending fade could overwrite the reset alpha, so it is cancelled first. The texture
        // stays hidden until shown again.
        texture.animate().cancel()
        texture.alpha = 0f
        val template = item.previewVideoUrl
        if (template.isNotBlank()) {
            // Aspect ratio from the "w:h" label; 9:16 when it is missing or malformed.
            val parts = item.aspectRatio.split(':')
            // "3:4" gives 0.75. "16:0", "abc" or a missing label give 0.5625, the 9:16 default.
            val displayAspectRatio = if (parts.size == 2) {
                val width = parts[0].toFloatOrNull()
                val height = parts[1].toFloatOrNull()
                if (width != null && height != null && height > 0f) width / height else 0.5625f
            } else {
                0.5625f
            }
            val data = TemplateData(template, displayAspectRatio)
            // The controller keeps any existing state, mute flag and entry, so rebinding an
            // already-registered card does not reset it. Runs on the controller's scope, not on
            // loadJob, so it is not cancelled on rebind or recycle.
            cpsm.applyTemplate(cardId.value, data)
            cpsm.setCardVisibility(cardId.value, true)
            onRegister.host.cardIds.add(cardId)
            holder.loadJob = lifecycleScope.launch {
                // Each state binds or drops the card's player and fades the texture in or out.
                CardFlowCollector(cpsm, item.id, holder).collect()
            }
        }
        holder.itemView.setOnClickListener(ClickRouter(8, holder, this))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        holder as OnbeatTemplateHolder
        // The mute payload only refreshes item UI, leaving cover, player and Surface untouched.
        // Any other payload falls back to a full bind.
        if (payloads.contains(MUTE_PAYLOAD)) {
            val item = getItem(position)
            holder.bindItem(item, item.id == selectedCardId)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        holder as OnbeatTemplateHolder
        // Holders with no bound card are skipped. That includes recycled holders and cards without
        // a preview URL.
        val cardId = holder.boundCardId ?: return
        cpsm.setCardVisibility(cardId.value, true)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        holder as OnbeatTemplateHolder
        val cardId = holder.boundCardId ?: return
        cpsm.setCardVisibility(cardId.value, false)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        holder as OnbeatTemplateHolder
        val binding = holder.binding

        // Cancel the collector first, then hide the card, then release the Surface
        // before dropping the player reference.
        holder.loadJob?.cancel()
        holder.loadJob = null

        val cardId = holder.boundCardId
        if (cardId != null) {
            holder.adapter.cpsm.setCardVisibility(cardId.value, false)
        }
        // With the ID cleared, later attach and detach callbacks do nothing until the next bind.
        holder.boundCardId = null

        holder.releaseSurface()

        holder.player = null
        // Reset for next rebind.
        binding.textureView.animate().cancel()
        binding.textureView.alpha = 0f
    }

    override fun onCurrentListChanged(
        previousList: MutableList<TemplateItem>,
        currentList: MutableList<TemplateItem>,
    ) {
        // Only IDs dropped from the list are cleared and removed from the host set. Cards still
        // present keep their controller state.
        val newIds = HashSet<String>()
        for (item in currentList) {
            newIds.add(item.id)
        }
        for (old in previousList) {
            if (!newIds.contains(old.id)) {
                val cardId = CardId(old.id)
                cpsm.clearCard(cardId.value)
                onForget.host.cardIds.remove(cardId)
            }
        }
    }

    companion object {
        /**
         * A plain object compares by identity, so only this exact instance triggers the mute-only
         * rebind.
         */
        val MUTE_PAYLOAD = Any()
        val DIFF_CALLBACK = MultiTypeDiffCallback<TemplateItem>(1)
    }
}
