/*
 * Frame for a scene image that keeps a 16:9 shape. It also builds placeholder children: an
 * indeterminate progress bar tinted with the primary green color and a centered message text.
 * Sizes given in dp are converted with the display density before use.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalderel.ai.R;

import compat.ColorResolver;


public final class SceneImageFrame extends FrameLayout {
    public int width;

    public SceneImageFrame(Context context) {
      super(context);
    }

    public final int dpToPx(int dp) {
      // The cast truncates: 12 dp at density 2.625 gives 31.5, which becomes 31 px.
      return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final ProgressBar createProgressBar() {
      // The bar is returned but not added, so callers must place it in a layout themselves.
      ProgressBar progressBar = new ProgressBar(getContext());
      progressBar.setIndeterminate(true);
      progressBar.setIndeterminateTintList(
          ColorResolver.getColorStateList(
              progressBar.getContext(), R.color.fast_primary_green));
      progressBar.setContentDescription(
          progressBar.getContext().getString(R.string.fast_scene_plan_concept_generating));
      return progressBar;
    }

    public final void addMessage(String message, boolean isError) {
      TextView messageView = new TextView(getContext());
      messageView.setText(message);
      messageView.setTextAppearance(R.style.TextAppearance_Jalderel_Fast_Regular);
      messageView.setTextColor(
          ColorResolver.getColor(
              getContext(), isError ? R.color.fast_danger_high : R.color.fast_white_48));
      messageView.setGravity(Gravity.CENTER);
      // Long messages are cut after three lines. The text fills the whole frame and is centered
      // both ways.
      messageView.setMaxLines(3);
      int padding = dpToPx(12);
      messageView.setPadding(padding, padding, padding, padding);
      addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // Keeps a 16:9 aspect ratio based on the available width.
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
      // A zero width, as in an unconstrained pass, falls back to FrameLayout's default measuring.
      if (availableWidth <= 0) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        return;
      }

      // Example: a width of 1920 px gives a height of 1080 px, forced with EXACTLY while the width
      // spec passes through unchanged.
      int height = Math.round(availableWidth / 1.7777778F);
      super.onMeasure(
          widthMeasureSpec,
          MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
  }
