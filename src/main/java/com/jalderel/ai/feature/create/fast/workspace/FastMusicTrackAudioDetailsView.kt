/*
 * Inflates the audio details layout for a track and checks that each expected child exists with
 * the expected type. It then wraps the root and the beat, cut, genre, mood and summary value text
 * views in a FastWorkspaceSlotBinding, which is exposed as binding. Label, column and title views
 * are checked but not kept.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.jalderel.ai.R
import databinding.FastWorkspaceSlotBinding

class FastMusicTrackAudioDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Set at the end of init, and only once every required lookup and cast has succeeded.
     */
    val binding: FastWorkspaceSlotBinding

    init {
        val root = LayoutInflater.from(context)
            .inflate(R.layout.view_fast_music_track_audio_details, this, false)
        addView(root)
        // 按顺序校验布局中的必需子视图，缺失时抛出
        fun requireView(id: Int): View = ViewBindings.findChildViewById<View>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        // A wrong view type throws ClassCastException, and a missing ID throws
        // NullPointerException, so a layout that no longer matches fails while the view is being
        // built.
        requireView(R.id.fastMusicTrackDetailsBeatLabel) as TextView
        val beatValue = requireView(R.id.fastMusicTrackDetailsBeatValue) as TextView
        requireView(R.id.fastMusicTrackDetailsCutLabel) as TextView
        val cutValue = requireView(R.id.fastMusicTrackDetailsCutValue) as TextView
        requireView(R.id.fastMusicTrackDetailsGenreLabel) as TextView
        val genreValue = requireView(R.id.fastMusicTrackDetailsGenreValue) as TextView
        requireView(R.id.fastMusicTrackDetailsLeftColumn) as ConstraintLayout
        requireView(R.id.fastMusicTrackDetailsMoodLabel) as TextView
        val moodValue = requireView(R.id.fastMusicTrackDetailsMoodValue) as TextView
        requireView(R.id.fastMusicTrackDetailsRightColumn) as ConstraintLayout
        val summary = requireView(R.id.fastMusicTrackDetailsSummary) as TextView
        requireView(R.id.fastMusicTrackDetailsTitle) as TextView
        // The arguments are positional, so reordering the value views here would put each one into
        // a different binding slot.
        binding = FastWorkspaceSlotBinding(
            root as ConstraintLayout,
            beatValue,
            cutValue,
            genreValue,
            moodValue,
            summary,
            14
        )
    }
}
