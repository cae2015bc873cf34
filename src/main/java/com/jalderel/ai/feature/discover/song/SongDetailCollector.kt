/*
 * Turns the song-detail store's output into UI for SongDetailActivity. In state mode, each
 * emission switches between the missing layout and the content, fills the header text and rebuilds
 * the work cards from scratch. In effect mode, it starts the work-detail or create activity, or
 * shows a toast. SongDetailStateCollector uses mode 0 on the store's state flow, so the mode must
 * match the flow being collected.
 */
package com.jalderel.ai.feature.discover.song

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.viewbinding.ViewBindings

import coil.Coil
import coil.request.ImageRequest

import com.jalderel.ai.ClickRouter
import com.jalderel.ai.R
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.route.toApp
import com.google.android.material.card.MaterialCardView

import kotlinx.coroutines.flow.FlowCollector

/** Mode 0 renders emitted states; any other mode handles emitted side effects. */
class SongDetailCollector(private val activity: SongDetailActivity, private val mode: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                // The cast throws ClassCastException if a non-state value arrives in mode 0.
                val state = value as SongDetailState
                val works = state.works
                // On missing data, only visibility changes. Header text and cards from earlier
                // emissions stay in the now hidden content.
                if (state.isDataMissing) {
                    activity.binding.content.visibility = View.GONE
                    activity.binding.layoutMissing.visibility = View.VISIBLE
                    activity.binding.progressBar.visibility = View.GONE
                } else {
                    activity.binding.layoutMissing.visibility = View.GONE
                    activity.binding.content.visibility = View.VISIBLE
                    // A blank name, such as the initial "" before DataLoaded or whitespace only,
                    // falls back to "Song".
                    activity.binding.tvSongName.text = if (state.songName.isBlank()) "Song" else state.songName
                    activity.binding.tvArtist.text = state.artistName
                    // For example, 3 works gives "3 public works are already using this track.
                    // Explore results below."
                    activity.binding.tvWorksSummary.text = if (works.isNotEmpty())
                        "${works.size} public works are already using this track. Explore results below."
                    else
                        "Be the first to create a work with this track."
                    activity.binding.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
                    activity.binding.tvEmpty.visibility =
                        if (!state.isLoading && works.isEmpty() && state.error == null && !state.songName.isBlank()) View.VISIBLE else View.GONE
                    val workList = activity.binding.workList
                    // Clearing first makes each emission rebuild the list. Without it, cards would
                    // pile up on every state change.
                    workList.removeAllViews()
                    val inflater = LayoutInflater.from(workList.context)
                    // This converts 12 dp to pixels, truncated. For example, a density of 2.0
                    // gives 24 px and 2.625 gives 31 px.
                    val spacing = (12 * activity.resources.displayMetrics.density).toInt()
                    works.forEachIndexed { index, work ->
                        val view = inflater.inflate(R.layout.item_song_work_card, workList, false)
                        // Each required child is looked up by id. A missing one throws
                        // NullPointerException naming the resource.
                        val ivThumb = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_thumb)
                            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.iv_thumb))
                        val tvWorkMeta = ViewBindings.findChildViewById<TextView>(view, R.id.tv_work_meta)
                            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_work_meta))
                        val tvWorkTitle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_work_title)
                            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_work_title))
                        // The item layout's root must be a MaterialCardView, otherwise this cast
                        // throws.
                        val card = view as MaterialCardView
                        // The safe cast skips the margin when the params are not LinearLayout
                        // ones.
                        val params = card.layoutParams as? LinearLayout.LayoutParams
                        // The first card gets no top margin, so the spacing falls only between
                        // cards.
                        if (params != null && index > 0) {
                            params.topMargin = spacing
                        }
                        // The load is queued and runs asynchronously. Coil sets the thumbnail on
                        // the target view when it finishes.
                        Coil.imageLoader(ivThumb.context).enqueue(
                            ImageRequest.Builder(ivThumb.context).data(work.thumbnailUrl).target(ivThumb).build()
                        )
                        // Only the id's last character is used. For example, "w17" gives "Work 7",
                        // and an empty id gives "Work ".
                        tvWorkTitle.text = "Work " + work.id.takeLast(1)
                        // The two known create types get display labels. Any other value is shown
                        // as it is.
                        val type = when (work.createType) {
                            "MV_AGENT" -> "MV Agent"
                            "ONBEAT" -> "Onbeat"
                            else -> work.createType
                        }
                        tvWorkMeta.text = "$type \u2022 ${work.creatorName} \u2022 ${work.likeCount} likes"
                        // Each card's click is handed to ClickRouter along with the activity and
                        // this card's work.
                        card.setOnClickListener(ClickRouter(12, activity, work))
                        workList.addView(card)
                    }
                }
            }
            else -> {
                // Effects that are not one of the three SongDetailSideEffect cases below fall
                // through the when and do nothing.
                val effect = value as SideEffect
                when (effect) {
                    is SongDetailSideEffect.NavigateToDetail -> {
                        activity.startActivity(Intent("com.jalderel.ai.ACTION_WORK_DETAIL").toApp(activity).apply {
                            // The work id and create type come unchanged from the ClickWork
                            // intent, via the store's NavigateToDetail.
                            putExtra("work_id", effect.workId)
                            putExtra("create_type", effect.createType)
                        })
                    }
                    is SongDetailSideEffect.NavigateToCreate -> {
                        activity.startActivity(Intent("com.jalderel.ai.ACTION_MV_AGENT_CREATE").toApp(activity).apply {
                            // Both values are read from the state at tap time, so they are "" if
                            // the user taps before the song data loads.
                            putExtra("song_id", effect.songId)
                            putExtra("song_name", effect.songName)
                        })
                    }
                    is SongDetailSideEffect.ShowError -> Toast.makeText(activity, effect.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
