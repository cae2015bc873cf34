/*
 * A view binding for a screen whose root is a LinearLayout. The constructor copies each passed
 * view into a public final field, and getRoot hands back rootView. Nothing here inflates a layout
 * or looks views up, so whoever builds the binding must find every view first and pass them in the
 * constructor's order. Apart from getRoot, callers read the fields directly.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.jalderel.ai.feature.create.workspace.CreateWorkspaceChipToggle;
import databinding.FiveSlotBinding;

/**
 * Holds direct references to the views of one inflated layout so callers skip repeated lookups.
 * Three fields share the FiveSlotBinding type, so mixing up audioDetails, lyricsView and summaryView
 * still compiles.
 */
public final class CreateWorkspaceBinding implements ViewBinding {
    /**
     * Root container returned by getRoot. It is the first constructor argument, so a host that
     * shows getRoot() shows this LinearLayout.
     */
    public final LinearLayout rootView;

    public final FiveSlotBinding audioDetails;

    public final LinearLayout controlsLayout;

    public final ImageView coverImage;

    public final FrameLayout coverFrame;

    public final ImageView deleteButton;

    /**
     * loadingBar, progressBar and waitBar are all ProgressBar and sit next to each other in the
     * constructor, so their order there decides which bar each field points to.
     */
    public final ProgressBar loadingBar;

    public final FrameLayout loadingFrame;

    public final ImageView downloadButton;

    public final FrameLayout progressFrame;

    public final LinearLayout lyricsLayout;

    public final FiveSlotBinding lyricsView;

    public final FrameLayout timelineFrame;

    public final TextView artistText;

    public final TextView durationText;

    public final LinearLayout toolbarLayout;

    public final TextView timeText;

    public final ProgressBar progressBar;

    public final FrameLayout waveformFrame;

    public final ProgressBar waitBar;

    public final ImageView nextButton;

    public final ImageView shareButton;

    public final TextView titleText;

    public final ImageView playButton;

    public final ImageView repeatButton;

    public final ImageView shuffleButton;

    public final ImageView favoriteButton;

    public final ImageView prevButton;

    /**
     * styleChip and genreChip share the CreateWorkspaceChipToggle type and are passed in that
     * order, just before titleText, so swapping them still compiles.
     */
    public final CreateWorkspaceChipToggle styleChip;

    public final CreateWorkspaceChipToggle genreChip;

    public final FiveSlotBinding summaryView;

    public final ImageView moreButton;

    /**
     * Parameters follow a different order than the field declarations, with coverImage second and
     * titleText last. Runs of same-typed parameters, such as the six ImageViews after rootView,
     * mean a swapped argument still compiles and binds the wrong view. Every field is final and
     * set once here with no null checks, so a null view stays null until first use.
     */
    public CreateWorkspaceBinding(
            LinearLayout rootView,
            ImageView coverImage,
            ImageView deleteButton,
            ImageView downloadButton,
            ImageView nextButton,
            ImageView shareButton,
            ImageView playButton,
            FrameLayout coverFrame,
            ImageView repeatButton,
            ImageView shuffleButton,
            TextView artistText,
            TextView durationText,
            TextView timeText,
            LinearLayout controlsLayout,
            LinearLayout lyricsLayout,
            ImageView favoriteButton,
            ImageView prevButton,
            ImageView moreButton,
            FiveSlotBinding audioDetails,
            FiveSlotBinding lyricsView,
            FiveSlotBinding summaryView,
            FrameLayout loadingFrame,
            ProgressBar loadingBar,
            FrameLayout progressFrame,
            ProgressBar progressBar,
            ProgressBar waitBar,
            LinearLayout toolbarLayout,
            FrameLayout timelineFrame,
            FrameLayout waveformFrame,
            CreateWorkspaceChipToggle styleChip,
            CreateWorkspaceChipToggle genreChip,
            TextView titleText) {
        this.rootView = rootView;
        this.coverImage = coverImage;
        this.deleteButton = deleteButton;
        this.downloadButton = downloadButton;
        this.nextButton = nextButton;
        this.shareButton = shareButton;
        this.playButton = playButton;
        this.coverFrame = coverFrame;
        this.repeatButton = repeatButton;
        this.shuffleButton = shuffleButton;
        this.artistText = artistText;
        this.durationText = durationText;
        this.timeText = timeText;
        this.controlsLayout = controlsLayout;
        this.lyricsLayout = lyricsLayout;
        this.favoriteButton = favoriteButton;
        this.prevButton = prevButton;
        this.moreButton = moreButton;
        this.audioDetails = audioDetails;
        this.lyricsView = lyricsView;
        this.summaryView = summaryView;
        this.loadingFrame = loadingFrame;
        this.loadingBar = loadingBar;
        this.progressFrame = progressFrame;
        this.progressBar = progressBar;
        this.waitBar = waitBar;
        this.toolbarLayout = toolbarLayout;
        this.timelineFrame = timelineFrame;
        this.waveformFrame = waveformFrame;
        this.styleChip = styleChip;
        this.genreChip = genreChip;
        this.titleText = titleText;
    }

    /**
     * Fulfils the ViewBinding contract by returning the rootView field on every call.
     */
    @Override
    public final View getRoot() {
        return rootView;
    }
}
