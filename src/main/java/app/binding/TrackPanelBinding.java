/*
 * Gives three different panel layouts one type. Each constructor fills the same fifteen view
 * fields from its own set of views and fixes variant; getRoot then returns panelLayout for
 * variants 0 and 1 and trackFrame otherwise. Most fields are typed View or Object because one slot
 * can hold, say, an ImageView in one layout and a TextView or ProgressBar in another. Named
 * getters present the variant 0 views under screen-specific names and cast fields back to their
 * variant 0 types. Those casts hold only on a binding built by the first constructor.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

import app.track.SubtitleTrack;

import com.jalderel.ai.feature.create.fast.workspace.FastMusicTrackSectionView;
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceChipToggle;
import com.jalderel.ai.ui.widgets.prompt.FastPromptEditorView;

public final class TrackPanelBinding implements ViewBinding {

    // Which layout this binding was built for; decides the root view.
    public final int variant;
    public final LinearLayout panelLayout;
    public final View primaryView;
    public final LinearLayout leftGroup;
    public final View secondaryView;
    public final View contentView;
    public final FrameLayout trackFrame;
    public final TextView titleText;
    public final View statusView;
    public final View footerView;
    public final FrameLayout bottomFrame;
    /**
     * Any View in variant 0, a TextView in variant 2 and a CreateWorkspaceChipToggle in variant 1.
     * getTimelineView reads its parent.
     */
    public final View auxiliaryTwo;
    public final View actionsView;
    /**
     * A SubtitleTrack in variant 0, a ProgressBar in variant 2 and a FastPromptEditorView in
     * variant 1, hence the type Object.
     */
    public final Object panelContent;
    public final View hintView;
    /**
     * A PlayerView in variant 0, a TextView in variant 2 and a ProgressBar in variant 1.
     */
    public final View auxiliary;

    /**
     * Variant 0 stores a SubtitleTrack in panelContent and a PlayerView in auxiliary, which
     * getPlayerView and getFooter cast back. primaryView, secondaryView, statusView and hintView
     * are ImageViews here, matching the ImageView getters.
     */
    public TrackPanelBinding(
            LinearLayout panelLayout, LinearLayout leftGroup, LinearLayout contentView, ImageView primaryView, ImageView secondaryView, ImageView statusView, FrameLayout trackFrame, LinearLayout footerView, LinearLayout actionsView, SubtitleTrack panelContent, ImageView hintView, FrameLayout bottomFrame, PlayerView auxiliary, View auxiliaryTwo, TextView titleText) {
        this.variant = 0;
        this.panelLayout = panelLayout;
        this.primaryView = primaryView;
        this.titleText = titleText;
        this.secondaryView = secondaryView;
        this.leftGroup = leftGroup;
        this.contentView = contentView;
        this.statusView = statusView;
        this.trackFrame = trackFrame;
        this.footerView = footerView;
        this.actionsView = actionsView;
        this.panelContent = panelContent;
        this.hintView = hintView;
        this.bottomFrame = bottomFrame;
        this.auxiliary = auxiliary;
        this.auxiliaryTwo = auxiliaryTwo;
    }

    /**
     * Variant 2 is the only one rooted at trackFrame. Its primaryView is a
     * FastMusicTrackSectionView and secondaryView a NestedScrollView.
     */
    public TrackPanelBinding(FrameLayout trackFrame, FastMusicTrackSectionView primaryView, LinearLayout panelLayout, NestedScrollView secondaryView, LinearLayout leftGroup, ProgressBar statusView,
                              TextView titleText, TextView hintView, FrameLayout bottomFrame, ProgressBar panelContent, LinearLayout contentView, LinearLayout footerView, TextView auxiliary, TextView auxiliaryTwo, LinearLayout actionsView) {
        this.variant = 2;
        this.trackFrame = trackFrame;
        this.primaryView = primaryView;
        this.panelLayout = panelLayout;
        this.secondaryView = secondaryView;
        this.leftGroup = leftGroup;
        this.statusView = statusView;
        this.titleText = titleText;
        this.hintView = hintView;
        this.bottomFrame = bottomFrame;
        this.panelContent = panelContent;
        this.contentView = contentView;
        this.footerView = footerView;
        this.auxiliary = auxiliary;
        this.auxiliaryTwo = auxiliaryTwo;
        this.actionsView = actionsView;
    }

    /**
     * Variant 1 is rooted at panelLayout like variant 0. However, contentView, footerView,
     * actionsView, statusView and hintView are TextViews here, so getters that cast to ImageView,
     * PlayerView or SubtitleTrack throw ClassCastException on this variant.
     */
    public TrackPanelBinding(
            LinearLayout panelLayout, ImageView primaryView, ImageView secondaryView, TextView titleText, TextView contentView, TextView footerView,
            TextView actionsView, TextView statusView, TextView hintView, LinearLayout leftGroup, FastPromptEditorView panelContent, FrameLayout trackFrame,
            ProgressBar auxiliary, FrameLayout bottomFrame, CreateWorkspaceChipToggle auxiliaryTwo){
        this.variant = 1;
        this.panelLayout=panelLayout;
        this.primaryView=primaryView;
        this.secondaryView=secondaryView;
        this.titleText=titleText;
        this.contentView=contentView;
        this.footerView=footerView;
        this.actionsView=actionsView;
        this.statusView=statusView;
        this.hintView=hintView;
        this.leftGroup=leftGroup;
        this.panelContent=panelContent;
        this.trackFrame=trackFrame;
        this.auxiliary=auxiliary;
        this.bottomFrame=bottomFrame;
        this.auxiliaryTwo=auxiliaryTwo;
    }

    // Variant 0 (onbeat post-production stage) under the names its screen reads.
    public PlayerView getPlayerView() { return (PlayerView) auxiliary; }
    public SubtitleTrack getFooter() { return (SubtitleTrack) panelContent; }
    public View getProgressFill() { return auxiliaryTwo; }
    /**
     * getParent returns a ViewParent, which is cast here to View. The result is null while
     * auxiliaryTwo has no parent, and getProgressIndicator returns this same view.
     */
    public View getTimelineView() { return (View) auxiliaryTwo.getParent(); }
    /**
     * Some getters share one field. For example, getTvTime and getDemoTimeText both return
     * titleText, so setting text through either changes the same view. getPlayOverlay and
     * getPlaceholderView share bottomFrame, getControlsRow and getControlsContainer share
     * actionsView, and getIvVolume and getMuteButton share secondaryView.
     */
    public TextView getTvTime() { return titleText; }
    public TextView getDemoTimeText() { return titleText; }
    public FrameLayout getPlayOverlay() { return bottomFrame; }
    public FrameLayout getPlaceholderView() { return bottomFrame; }
    public ImageView getIvPlay() { return (ImageView) statusView; }
    public View getControlsRow() { return actionsView; }
    public View getControlsContainer() { return actionsView; }
    public ImageView getIvMaximize() { return (ImageView) primaryView; }
    public ImageView getIvVolume() { return (ImageView) secondaryView; }
    public ImageView getMuteButton() { return (ImageView) secondaryView; }
    public FrameLayout getBtnShare() { return trackFrame; }
    public View getBtnDownload() { return contentView; }
    /**
     * Returns the same field as getThumbnailContainer, but cast to ImageView. The cast holds in
     * variant 0 and throws for the TextView stored there by variants 1 and 2.
     */
    public ImageView getIvCoverThumb() { return (ImageView) hintView; }
    public View getLoadingContainer() { return footerView; }
    public View getProgressIndicator() { return getTimelineView(); }
    public View getThumbnailContainer() { return hintView; }

    @Override
    public View getRoot() {
        // Variants 0 and 1 share panelLayout as root; every other value, including 2, falls to
        // trackFrame.
        switch (variant) {
            case 0:
                return panelLayout;
            case 1:
                return panelLayout;
            default:
                return trackFrame;
        }
    }
}
