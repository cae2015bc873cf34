/*
 * Binds the fast music track summary card. inflate inflates the layout without attaching, adds it
 * to parent on request, and looks up each view by id in constructor order. Several properties drop
 * the id prefix, such as title, caption and duration. Some prefixed ones also get short getter
 * aliases, and these return the same view objects as the full names.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.jalderel.ai.R

/**
 * Views of view_fast_music_track_summary (the fast workspace music summary card). The section view
 * reads some of them under short names (sourceLabel is the eyebrow, subtitle and structureRow).
 */
class ViewFastMusicTrackSummaryBinding(
    private val rootView: ConstraintLayout,
    val fastMusicTrackSummaryEyebrow: TextView,
    val fastMusicTrackSummaryCoverContainer: FrameLayout,
    val fastMusicTrackSummaryCover: ImageView,
    val title: TextView,
    val fastMusicTrackSummarySubtitle: TextView,
    val fastMusicTrackSummaryExpandHitTarget: FrameLayout,
    val fastMusicTrackSummaryExpandIcon: ImageView,
    val caption: TextView,
    val sections: TextView,
    val duration: TextView,
    val sourceStatus: TextView,
    val fastMusicTrackSummaryStructureRow: LinearLayout,
    val structureLabel: TextView,
    val overlayFrame: FrameLayout,
    val fastMusicTrackSummaryPlaybackHitTarget: FrameLayout,
    val fastMusicTrackSummaryPlaybackButton: ImageView,
    val fastMusicTrackSummaryCurrentTime: TextView,
    val fastMusicTrackSummaryTotalTime: TextView,
) : ViewBinding {
    /**
     * Narrowed to ConstraintLayout, the type that inflate casts the root to.
     */
    override fun getRoot(): ConstraintLayout = rootView

    /**
     * The aliases are getters over val properties, so each read returns the same view with no
     * further lookup.
     */
    val sourceLabel: TextView get() = fastMusicTrackSummaryEyebrow
    val subtitle: TextView get() = fastMusicTrackSummarySubtitle
    val structureRow: LinearLayout get() = fastMusicTrackSummaryStructureRow
    /**
     * playPauseButton is the FrameLayout hit target, not the ImageView
     * fastMusicTrackSummaryPlaybackButton, so listeners set through it act on the frame.
     */
    val playPauseButton: FrameLayout get() = fastMusicTrackSummaryPlaybackHitTarget
    val expandHitTarget: FrameLayout get() = fastMusicTrackSummaryExpandHitTarget

    companion object {
        /**
         * parent is non-null here, so the inflater can always build layout params from it and the
         * add needs no null check.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): ViewFastMusicTrackSummaryBinding {
            // Throws a ClassCastException if the layout's root is not a ConstraintLayout.
            val root = inflater.inflate(R.layout.view_fast_music_track_summary, parent, false) as ConstraintLayout
            if (attachToParent) parent.addView(root)
            // Ids with a shortened property, for example fastMusicTrackSummaryTitle going into
            // title, are matched only by position. Many neighbours are TextViews, so a swap still
            // compiles but binds the wrong text.
            return ViewFastMusicTrackSummaryBinding(
                root,
                root.findViewById(R.id.fastMusicTrackSummaryEyebrow),
                root.findViewById(R.id.fastMusicTrackSummaryCoverContainer),
                root.findViewById(R.id.fastMusicTrackSummaryCover),
                root.findViewById(R.id.fastMusicTrackSummaryTitle),
                root.findViewById(R.id.fastMusicTrackSummarySubtitle),
                root.findViewById(R.id.fastMusicTrackSummaryExpandHitTarget),
                root.findViewById(R.id.fastMusicTrackSummaryExpandIcon),
                root.findViewById(R.id.fastMusicTrackSummaryCaption),
                root.findViewById(R.id.fastMusicTrackSummarySections),
                root.findViewById(R.id.fastMusicTrackSummaryDuration),
                root.findViewById(R.id.fastMusicTrackSummarySourceStatus),
                root.findViewById(R.id.fastMusicTrackSummaryStructureRow),
                root.findViewById(R.id.fastMusicTrackSummaryStructureLabel),
                root.findViewById(R.id.fastMusicTrackSummaryOverlayFrame),
                root.findViewById(R.id.fastMusicTrackSummaryPlaybackHitTarget),
                root.findViewById(R.id.fastMusicTrackSummaryPlaybackButton),
                root.findViewById(R.id.fastMusicTrackSummaryCurrentTime),
                root.findViewById(R.id.fastMusicTrackSummaryTotalTime),
            )
        }
    }
}
