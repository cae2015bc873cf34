/*
 * Turns clicks on the music cover parameter screen into view model intents, with one listener per
 * control and its kind fixed at construction. Kind 0 closes the activity. Kinds 1 and 2 pick a
 * resolution, 3 and 4 set visibility, 5 and 6 set the mode, 7 toggles the watermark, 8 submits,
 * and 9 to 12 pick aspect ratios. Each click sends exactly one intent, so the view model, not this
 * listener, holds the resulting state.
 */
package com.jalderel.ai.feature.create.musiccover;

import android.view.View;

public final class CoverParamsClickListener implements View.OnClickListener {
    public final int kind;
    public final MusicCoverParamsActivity activity;

    public CoverParamsClickListener(MusicCoverParamsActivity musicCoverParamsActivity, int kind) {
        this.kind = kind;
        this.activity = musicCoverParamsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.getViewModel().send(new CoverUserIntent.SelectResolution(CoverResolution.P_720));
                return;
            case 2:
                this.activity.getViewModel().send(new CoverUserIntent.SelectResolution(CoverResolution.P_1080));
                return;
            case 3:
                this.activity.getViewModel().send(new CoverUserIntent.SetVisibility(CoverVisibility.PUBLIC));
                return;
            case 4:
                this.activity.getViewModel().send(new CoverUserIntent.SetVisibility(CoverVisibility.PRIVATE));
                return;
            case 5:
                this.activity.getViewModel().send(new CoverUserIntent.SetMode(CoverMode.AUTO));
                return;
            case 6:
                this.activity.getViewModel().send(new CoverUserIntent.SetMode(CoverMode.MANUAL));
                return;
            case 7:
                // Watermark and submit send shared singleton intents, so the same object goes out
                // on every click. ToggleWatermark carries no value, so the view model must work
                // out the new state itself.
                this.activity.getViewModel().send(CoverUserIntent.ToggleWatermark.INSTANCE);
                return;
            case 8:
                this.activity.getViewModel().send(CoverUserIntent.Submit.INSTANCE);
                return;
            case 9:
                this.activity.getViewModel().send(new CoverUserIntent.SelectAspectRatio(AspectRatio.R_16_9));
                return;
            case 10:
                this.activity.getViewModel().send(new CoverUserIntent.SelectAspectRatio(AspectRatio.R_4_3));
                return;
            case 11:
                this.activity.getViewModel().send(new CoverUserIntent.SelectAspectRatio(AspectRatio.R_1_1));
                return;
            case 12:
                this.activity.getViewModel().send(new CoverUserIntent.SelectAspectRatio(AspectRatio.R_3_4));
                return;
            default:
                // Any kind outside 0 to 12, including negatives, falls through to 9:16, so an
                // unlisted kind still selects a ratio.
                this.activity.getViewModel().send(new CoverUserIntent.SelectAspectRatio(AspectRatio.R_9_16));
                return;
        }
    }
}
