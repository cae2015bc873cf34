/*
 * Holds a FrameLayout root with a cover ImageView and a media3 PlayerView. Both getRoot branches
 * return root.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

public final class PlayerPreviewBinding implements ViewBinding {

    public final int variant;
    public final FrameLayout root;
    public final ImageView cover;
    public final PlayerView player;

    /**
     * variant comes from the caller, so one class serves more than one layout that has this set of
     * views.
     */
    public PlayerPreviewBinding(FrameLayout root, ImageView cover, PlayerView player, int variant) {
        this.variant = variant;
        this.root = root;
        this.cover = cover;
        this.player = player;
    }

    @Override
    public View getRoot() {
        switch (variant) {
            case 0:
                return root;
            default:
                return root;
        }
    }
}
