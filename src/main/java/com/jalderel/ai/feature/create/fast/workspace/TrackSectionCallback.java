/*
 * Callback object for a music track section's controls. Kind 0 zooms out and 1 zooms in, returning
 * whatever those static methods return. Any other kind calls the view's onPlayPause handler if one
 * is set and returns Unit.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TrackSectionCallback implements Function0 {
    public final int kind;
    public final FastMusicTrackSectionView view;

    public TrackSectionCallback(FastMusicTrackSectionView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return FastMusicTrackSectionView.zoomOut(this.view);
            case 1:
                return FastMusicTrackSectionView.zoomIn(this.view);
            default:
                Function0 onPlayPause = this.view.onPlayPause;
                if (onPlayPause != null) {
                    onPlayPause.invoke();
                }
                return Unit.INSTANCE;
        }
    }
}
