package com.jalderel.ai.feature.create.onbeat.template

import android.os.Handler
import android.os.Looper
import android.view.Surface
import androidx.core.view.isVisible
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import bindings.ItemOnbeatTemplateBinding
import com.jalderel.ai.ClickRouter
import com.jalderel.ai.R
import com.jalderel.ai.cache.CardId
import kotlinx.coroutines.Job

/**
 * ViewHolder for the flat card grid.
 *
 * A holder owns the [Surface] it hands to the card's player ([player] +
 * [surface] + the texture's surface listener).
 */
internal class OnbeatTemplateHolder(
    val adapter: OnbeatTemplateAdapter,
    val binding: ItemOnbeatTemplateBinding,
) : RecyclerView.ViewHolder(binding.root) {

    /** Set in [OnbeatTemplateAdapter.onBindViewHolder], cleared in [OnbeatTemplateAdapter.onViewRecycled]. */
    var boundCardId: CardId? = null

    /** Collector launched for the bound card; cancelled on rebind and on recycle. */
    var loadJob: Job? = null

    /** Player the Surface is handed to; cleared on rebind and on recycle. */
    var player: ExoPlayer? = null
    var boundPlayer: ExoPlayer? by ::player

    /** The Surface we created; we own + must release. */
    var surface: Surface? = null

    init {
        binding.textureView.surfaceTextureListener = SurfaceTextureListenerAdapter(this)
    }

    /** Item-dependent UI — also re-applied on mute-payload diff rebind. */
    fun bindItem(item: TemplateItem, selected: Boolean) {
        with(binding) {
            selectedOverlay.isVisible = selected
            // Name, mute glyph and click listeners are only set while selected. An unselected bind
            // leaves them as they were.
            if (selected) {
                tvName.text = item.name
                // The mute glyph follows adapter.muted, the single source of truth
                // for preview mute.
                btnMute.setImageResource(
                    if (adapter.muted) R.drawable.ic_lucide_volume_x else R.drawable.ic_lucide_volume_2
                )
                btnMute.setOnClickListener { adapter.onMuteToggle() }
                ctaCreate.setOnClickListener(ClickRouter(9, adapter, item))
            }
        }
    }

    /**
     * Clears the field first, so a second call returns at once. With a player, the release is
     * posted to its application looper after any setVideoSurface already queued there. Without
     * one, it runs inline.
     */
    fun releaseSurface() {
        val p = player
        val s = surface ?: return
        surface = null
        if (p != null) {
            p.runOnApplicationLooper { s.release() }
        } else {
            runCatching { s.release() }
        }
    }

    /**
     * Does nothing until both a player and a SurfaceTexture exist. Only one Surface is created per
     * holder until releaseSurface clears it again.
     */
    fun attachSurface() {
        val p = player ?: return
        val t = binding.textureView.surfaceTexture ?: return
        if (surface == null) {
            val s = Surface(t)
            surface = s
            p.runOnApplicationLooper { p.setVideoSurface(s) }
        }
    }

    companion object {
        /** Runs [block] on the player's application looper, inline when already on it. */
        @JvmStatic
        fun ExoPlayer.runOnApplicationLooper(block: () -> Unit) {
            val looper = applicationLooper
            // Runs inline on the same looper so the steps keep caller order. From any other thread
            // the block is posted and runs later.
            if (Looper.myLooper() == looper) {
                block()
            } else {
                Handler(looper).post(block)
            }
        }
    }
}
