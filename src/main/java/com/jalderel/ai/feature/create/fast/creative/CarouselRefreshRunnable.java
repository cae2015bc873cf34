/*
 * Runs deferred carousel work on the fragment. Mode 0 recomputes the card transforms and any other
 * mode reloads the cards. The constructor takes the fragment first and the mode second.
 */
package com.jalderel.ai.feature.create.fast.creative;

public final class CarouselRefreshRunnable implements Runnable {
    public final int switching_field;
    public final FastCreativeCarouselDialogFragment fragment;

    public CarouselRefreshRunnable(FastCreativeCarouselDialogFragment fastCreativeCarouselDialogFragment, int i) {
        this.switching_field = i;
        this.fragment = fastCreativeCarouselDialogFragment;
    }

    @Override
    public final void run() {
        switch (this.switching_field) {
            case 0:
                this.fragment.updateCarouselTransforms();
                return;
            default:
                this.fragment.loadCards();
                return;
        }
    }
}
