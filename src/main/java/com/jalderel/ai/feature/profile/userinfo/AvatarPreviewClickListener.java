/*
 * Click handler for the avatar preview dialog: action code 0 closes the dialog, and any other code
 * opens the image picker.
 */
package com.jalderel.ai.feature.profile.userinfo;

import android.view.View;

public final class AvatarPreviewClickListener implements View.OnClickListener {
    public final int action;

    public final AvatarPreviewDialog dialog;

    public AvatarPreviewClickListener(AvatarPreviewDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.imagePickerLauncher.launch("image/*", null);
                break;
        }
    }
}
