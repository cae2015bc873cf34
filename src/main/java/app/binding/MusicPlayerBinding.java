/*
 * Names every view of a player screen layout: a media3 PlayerView, cover and track info, a seek
 * bar with time texts, previous, play and next buttons, and several status texts. The constructor
 * takes thirty-one views in an order unrelated to the field declarations and stores each under the
 * field of the same name. getRoot always returns the root ConstraintLayout. No argument is
 * checked, so a null view stays null in its field.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

public final class MusicPlayerBinding implements ViewBinding {

  public final ConstraintLayout root;
  public final ConstraintLayout playerLayout;
  /**
   * The media3 view that shows playback. Its type comes from the media3 UI library, not a stock
   * Android widget.
   */
  public final PlayerView playerView;
  public final ConstraintLayout overlayLayout;
  public final LinearLayout infoLayout;
  public final ImageView coverImage;
  public final TextView titleText;
  /**
   * There are two separate ProgressBars, spinner and loadingBar. The constructor takes spinner
   * tenth and loadingBar nineteenth, and swapping them still compiles.
   */
  public final ProgressBar spinner;
  public final TextView statusText;
  public final TextView errorText;
  public final ImageView favoriteIcon;
  public final LinearLayout controlsLayout;
  public final LinearLayout trackLayout;
  public final LinearLayout progressLayout;
  public final TextView timeText;
  /**
   * The only SeekBar in the layout. timeText, durationText, elapsedText and remainingText are
   * plain TextViews stored separately.
   */
  public final SeekBar seekBar;
  public final TextView durationText;
  public final LinearLayout bottomLayout;
  public final LinearLayout footerLayout;
  public final TextView artistText;
  /**
   * The three transport controls are ImageButtons, unlike coverImage and favoriteIcon, which are
   * ImageViews.
   */
  public final ImageButton prevButton;
  public final ImageButton playButton;
  public final ImageButton nextButton;
  public final TextView speedText;
  public final TextView lyricsText;
  public final TextView elapsedText;
  public final TextView remainingText;
  public final TextView volumeText;
  public final TextView qualityText;
  public final TextView modeText;
  public final ProgressBar loadingBar;

  /**
   * Binding is positional. Passing views out of this order still compiles whenever the types
   * match, for example swapping titleText and statusText, so callers must follow this order
   * exactly.
   */
  public MusicPlayerBinding(ConstraintLayout root, ConstraintLayout playerLayout, LinearLayout infoLayout,
                            LinearLayout controlsLayout, TextView titleText, TextView statusText,
                            TextView errorText, TextView timeText, ImageButton prevButton, ProgressBar spinner,
                            ImageButton playButton, ImageButton nextButton, ConstraintLayout overlayLayout,
                            PlayerView playerView, TextView durationText, LinearLayout trackLayout,
                            ImageView coverImage, TextView artistText, ProgressBar loadingBar,
                            TextView speedText, TextView lyricsText, TextView elapsedText,
                            TextView remainingText, LinearLayout progressLayout, SeekBar seekBar,
                            LinearLayout bottomLayout, TextView volumeText, ImageView favoriteIcon,
                            TextView qualityText, TextView modeText, LinearLayout footerLayout) {
    this.root = root;
    this.playerLayout = playerLayout;
    this.infoLayout = infoLayout;
    this.controlsLayout = controlsLayout;
    this.titleText = titleText;
    this.statusText = statusText;
    this.errorText = errorText;
    this.timeText = timeText;
    this.prevButton = prevButton;
    this.spinner = spinner;
    this.playButton = playButton;
    this.nextButton = nextButton;
    this.overlayLayout = overlayLayout;
    this.playerView = playerView;
    this.durationText = durationText;
    this.trackLayout = trackLayout;
    this.coverImage = coverImage;
    this.artistText = artistText;
    this.loadingBar = loadingBar;
    this.speedText = speedText;
    this.lyricsText = lyricsText;
    this.elapsedText = elapsedText;
    this.remainingText = remainingText;
    this.progressLayout = progressLayout;
    this.seekBar = seekBar;
    this.bottomLayout = bottomLayout;
    this.volumeText = volumeText;
    this.favoriteIcon = favoriteIcon;
    this.qualityText = qualityText;
    this.modeText = modeText;
    this.footerLayout = footerLayout;
  }

  @Override
  public View getRoot() {
    return root;
  }
}
