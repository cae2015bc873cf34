/*
 * Dialog key listener that lets the fragment's clips player handle the back key before the dialog
 * does. Returning true consumes the key, and returning false lets the dialog's default back
 * handling go on.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class MediaPreviewKeyListener implements DialogInterface.OnKeyListener {
    public final FastWorkspaceMediaPreviewDialogFragment fragment;

    public MediaPreviewKeyListener(FastWorkspaceMediaPreviewDialogFragment fastWorkspaceMediaPreviewDialogFragment) {
        this.fragment = fastWorkspaceMediaPreviewDialogFragment;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // On back key release, let the player consume it first.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            FastWorkspacePlayerLayout fastWorkspacePlayerLayout = this.fragment.clipsView;
            // When clipsView is null, back falls through to the dialog.
            if (fastWorkspacePlayerLayout != null && fastWorkspacePlayerLayout.handleBack()) {
                return true;
            }
        }
        return false;
    }
}
