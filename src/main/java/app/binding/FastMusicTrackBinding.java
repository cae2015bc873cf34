/*
 * Wraps two different layouts behind one set of fields. Variant 0 holds the track detail widgets
 * found by inflate, and variant 1 holds player controls such as a PlayerView and ImageButtons
 * passed in by the caller. Each field must accept a widget from either layout, so most are typed
 * as View, and the getters cast them back to the variant 0 classes under the view id names. The
 * variant field records which constructor ran, but getRoot returns root for both.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

import com.jalderel.ai.feature.create.fast.workspace.FastMusicTrackAudioDetailsView;
import com.jalderel.ai.feature.create.fast.workspace.FastMusicTrackLyricsView;
import com.jalderel.ai.feature.create.fast.workspace.FastMusicTrackSummaryView;
import com.jalderel.ai.feature.create.fast.workspace.FastMusicTrackTimelineView;
import com.jalderel.ai.ui.widgets.wave.FastTrimWaveformView;
import com.google.android.material.button.MaterialButton;
import com.jalderel.ai.R;

public final class FastMusicTrackBinding implements ViewBinding {
    // Layout variant: 0 for the track detail views, 1 for the player controls
    public final int variant;

    public final ConstraintLayout root;

    /**
     * Typed View because the variant 0 constructor stores a FastMusicTrackAudioDetailsView here
     * while the variant 1 constructor stores an ImageButton. The same split applies to topView,
     * bottomView, rightView, buttonView, playerView, extraView and layoutView.
     */
    public final View leftView;

    public final TextView artistText;

    public final View layoutView;

    public final TextView titleText;

    public final View topView;

    public final View bottomView;

    public final TextView durationText;

    public final View rightView;

    public final TextView countText;

    public final TextView timeText;

    public final LinearLayout contentLayout;

    public final TextView statusText;

    public final View buttonView;

    public final View playerView;

    public final View extraView;

    /**
     * Variant 0 constructor, the one inflate calls. Its concrete parameter types make the casting
     * getters succeed on a binding built this way.
     */
    public FastMusicTrackBinding(
            ConstraintLayout root,
            FastMusicTrackAudioDetailsView leftView,
            TextView artistText,
            ConstraintLayout topView,
            TextView titleText,
            TextView durationText,
            FrameLayout rightView,
            ConstraintLayout bottomView,
            FastMusicTrackLyricsView buttonView,
            TextView countText,
            LinearLayout contentLayout,
            TextView timeText,
            FastMusicTrackSummaryView extraView,
            FastMusicTrackTimelineView layoutView,
            TextView statusText,
            FastTrimWaveformView playerView) {
        this.variant = 0;
        this.root = root;
        this.leftView = leftView;
        this.artistText = artistText;
        this.topView = topView;
        this.titleText = titleText;
        this.durationText = durationText;
        this.rightView = rightView;
        this.bottomView = bottomView;
        this.buttonView = buttonView;
        this.countText = countText;
        this.contentLayout = contentLayout;
        this.timeText = timeText;
        this.extraView = extraView;
        this.layoutView = layoutView;
        this.statusText = statusText;
        this.playerView = playerView;
    }

    /**
     * Variant 1 constructor; inflate never calls it. Its arguments fill the same fields with
     * player controls, so casting getters such as getAudioDetails throw ClassCastException on this
     * variant.
     */
    public FastMusicTrackBinding(
            ConstraintLayout root,
            ImageButton topView,
            ImageButton bottomView,
            ImageButton leftView,
            ImageButton rightView,
            MaterialButton buttonView,
            ImageButton extraView,
            LinearLayout contentLayout,
            LinearLayout layoutView,
            PlayerView playerView,
            TextView artistText,
            TextView titleText,
            TextView durationText,
            TextView countText,
            TextView timeText,
            TextView statusText) {
        this.variant = 1;
        this.root = root;
        this.topView = topView;
        this.bottomView = bottomView;
        this.leftView = leftView;
        this.rightView = rightView;
        this.buttonView = buttonView;
        this.extraView = extraView;
        this.contentLayout = contentLayout;
        this.layoutView = layoutView;
        this.playerView = playerView;
        this.artistText = artistText;
        this.titleText = titleText;
        this.durationText = durationText;
        this.countText = countText;
        this.timeText = timeText;
        this.statusText = statusText;
    }

    /**
     * Variant 0 from layout fast_music_track, a merge whose views join [parent] (a ConstraintLayout)
     * when attachToParent is true.
     */
    public static FastMusicTrackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // A parent that is not a ConstraintLayout fails this cast with ClassCastException before
        // anything is inflated. A null parent is not rejected here.
        ConstraintLayout root = (ConstraintLayout) parent;
        // The lookups below search parent, so they only see the new views when attachToParent is
        // true. With false the inflated views are not added to parent, and each findViewById
        // returns whatever parent already holds under that id, or null.
        inflater.inflate(R.layout.fast_music_track, root, attachToParent);
        // Each id fills the parameter at the same position, so fastMusicTrackSubtitle fills
        // artistText and fastMusicTrackDescription fills timeText; the getters map the fields back
        // to these id names. The untyped findViewById calls take their type from the parameter, so
        // a view of another class under one of these ids fails with ClassCastException here.
        return new FastMusicTrackBinding(root,
                (FastMusicTrackAudioDetailsView) root.findViewById(R.id.fastMusicTrackAudioDetails), root.findViewById(R.id.fastMusicTrackSubtitle),
                root.findViewById(R.id.fastMusicTrackHeader), root.findViewById(R.id.fastMusicTrackTitle),
                root.findViewById(R.id.fastMusicTrackDuration), root.findViewById(R.id.fastMusicTrackFigmaNode),
                root.findViewById(R.id.fastMusicTrackCard), root.findViewById(R.id.fastMusicTrackLyrics),
                root.findViewById(R.id.fastMusicTrackTimelineLabel), root.findViewById(R.id.fastMusicTrackControls),
                root.findViewById(R.id.fastMusicTrackDescription), root.findViewById(R.id.fastMusicTrackSummary),
                root.findViewById(R.id.fastMusicTrackTimeline), root.findViewById(R.id.fastMusicTrackStatus),
                root.findViewById(R.id.fastMusicTrackWaveform));
    }

    // Variant 0 fields under the names the music track section reads.
    public FastMusicTrackAudioDetailsView getAudioDetails() { return (FastMusicTrackAudioDetailsView) leftView; }
    public TextView getSubtitle() { return artistText; }
    /**
     * Getters that cast, such as getHeader, getFigmaNode, getCard and the custom view getters,
     * work only on a variant 0 binding. The TextView and LinearLayout getters work for either
     * variant.
     */
    public ConstraintLayout getHeader() { return (ConstraintLayout) topView; }
    public TextView getTitle() { return titleText; }
    public TextView getDuration() { return durationText; }
    public FrameLayout getFigmaNode() { return (FrameLayout) rightView; }
    public ConstraintLayout getCard() { return (ConstraintLayout) bottomView; }
    public FastMusicTrackLyricsView getLyrics() { return (FastMusicTrackLyricsView) buttonView; }
    public TextView getTimelineLabel() { return countText; }
    public LinearLayout getControls() { return contentLayout; }
    public TextView getDescription() { return timeText; }
    public FastMusicTrackSummaryView getSummary() { return (FastMusicTrackSummaryView) extraView; }
    public FastMusicTrackTimelineView getTimeline() { return (FastMusicTrackTimelineView) layoutView; }
    public TextView getStatus() { return statusText; }
    public FastTrimWaveformView getWaveform() { return (FastTrimWaveformView) playerView; }

    @Override
    public final View getRoot() {
        // Both branches return root, so variant has no effect on which view is the root.
        switch (variant) {
            case 0:
                return root;
            default:
                return root;
        }
    }
}
