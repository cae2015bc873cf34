package com.jalderel.ai.feature.create.workspace

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import coil.util.CoilUtils
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import com.jalderel.ai.ui.widgets.music.AudioItemViewHolder
import coil.load
import java.util.Locale

/**
 * One card per entry of CreateMode.ordered; adapter position is the index into that list.
 */
internal class WorkspaceAdapter(
    internal val onMode: (CreateMode) -> Unit,
    onGenerate: (CreateMode) -> Unit,
) : RecyclerView.Adapter<WorkspaceViewHolder>() {
    /**
     * Plain property: assigning it redraws nothing, so callers must notify the adapter for the
     * selected stroke to move.
     */
    var selectedMode: CreateMode = CreateMode.MUSIC_VIDEO

    override fun getItemCount(): Int = CreateMode.ordered.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkspaceViewHolder {
        val binding = com.jalderel.ai.databinding.ItemCreateModeCardBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return WorkspaceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: WorkspaceViewHolder, position: Int) {
        val mode = CreateMode.ordered[position]
        val isSelected = mode == selectedMode
        with(holder.binding) {
            modeStroke.setBackgroundResource(
                if (isSelected) {
                    R.drawable.bg_create_workspace_mode_card_selected
                } else {
                    R.drawable.bg_create_workspace_mode_card
                },
            )
            ivModeCover.setImageResource(mode.coverRes)
            tvModeTitle.setText(mode.titleRes)
            modeCard.contentDescription = holder.itemView.context.getString(mode.titleRes)

            modeCard.setOnClickListener {
                onMode(mode)
            }
            // Mode cards never show the generate button here; a tap on the card only reports the
            // mode.
            btnGenerate.visibility = View.GONE
        }
    }
}

internal class MyAudioAdapter(
    private val onSelected: (FastMusicTrack) -> Unit,
) : RecyclerView.Adapter<AudioItemViewHolder>() {
    val tracks = ArrayList<FastMusicTrack>()

    override fun getItemCount(): Int = tracks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fast_my_audio, parent, false)
        return AudioItemViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: AudioItemViewHolder, position: Int) {
        val track = tracks[position]
        val context = holder.itemView.context
        val coverUrl = track.coverUrl
        // A blank URL counts as no cover. The else branch disposes any pending load so an older
        // request cannot fill a recycled view.
        if (!coverUrl.isNullOrBlank()) {
            holder.coverIcon.visibility = View.GONE
            holder.coverImage.load(coverUrl)
        } else {
            CoilUtils.dispose(holder.coverImage)
            holder.coverImage.setImageDrawable(null)
            holder.coverIcon.visibility = View.VISIBLE
        }
        holder.titleText.text = track.title?.takeUnless { it.isBlank() }
            ?: context.getString(R.string.music_my_audio_asset_fallback)
        // Negative, NaN or infinite durations fall back to a generic label.
        val seconds = track.durationSeconds?.takeIf {
            val value = it.toDouble()
            value.isFinite() && value >= 0.0
        }
        holder.durationText.text = if (seconds != null) {
            // Fractions are truncated and minutes never roll into hours: 125.7 gives "2:05", 3725
            // gives "62:05". Locale.US keeps the digits ASCII.
            val total = seconds.toDouble().toLong()
            String.format(Locale.US, "%d:%02d", total / 60, total % 60)
        } else {
            context.getString(R.string.music_my_audio_audio_asset)
        }
        holder.itemView.setOnClickListener { onSelected(track) }
    }

    /**
     * Return the row to its empty state so a reused holder shows no stale cover and fires no old
     * track's click.
     */
    override fun onViewRecycled(holder: AudioItemViewHolder) {
        CoilUtils.dispose(holder.coverImage)
        holder.coverImage.setImageDrawable(null)
        holder.coverIcon.visibility = View.VISIBLE
        holder.itemView.setOnClickListener(null)
    }
}

/**
 * Exhaustive when: a new CreateMode value will not compile until it has a title and a cover.
 */
private val CreateMode.titleRes: Int
    @StringRes
    get() = when (this) {
        CreateMode.MUSIC_VIDEO -> R.string.create_workspace_mode_mv
        CreateMode.PHOTO_KARAOKE -> R.string.create_workspace_mode_photo
        CreateMode.ONBEAT -> R.string.create_workspace_mode_onbeat
        CreateMode.DANCE -> R.string.create_workspace_mode_dance
    }

private val CreateMode.coverRes: Int
    @DrawableRes
    get() = when (this) {
        CreateMode.MUSIC_VIDEO -> R.drawable.create_mode_music_video
        CreateMode.PHOTO_KARAOKE -> R.drawable.create_mode_photo_karaoke
        CreateMode.ONBEAT -> R.drawable.create_mode_onbeat
        CreateMode.DANCE -> R.drawable.create_mode_dance
    }
