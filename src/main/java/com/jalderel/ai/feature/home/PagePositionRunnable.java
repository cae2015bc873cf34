/*
 * Deferred task that starts playback of the Home item at a stored position when run.
 */
package com.jalderel.ai.feature.home;

public final class PagePositionRunnable implements Runnable {
    public final int kind;
    public final HomeFragment fragment;
    public final int position;

    /**
     * The second argument is the position and the third is the kind, in that order.
     */
    public PagePositionRunnable(HomeFragment homeFragment, int i, int i2) {
        this.kind = i2;
        this.fragment = homeFragment;
        this.position = i;
    }

    @Override
    public final void run() {
        // Both kinds behave the same.
        switch (this.kind) {
            case 0: {
                HomeFragment fragment = this.fragment;
                // Skipped when the binding is gone, since the view can be destroyed before the
                // task runs.
                if (fragment.getBinding() != null) {
                    fragment.playItemAt(this.position);
                    return;
                }
                return;
            }
            default: {
                HomeFragment fragment = this.fragment;
                if (fragment.getBinding() != null) {
                    fragment.playItemAt(this.position);
                    return;
                }
                return;
            }
        }
    }
}
