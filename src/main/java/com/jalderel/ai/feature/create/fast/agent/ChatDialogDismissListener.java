/*
 * Reacts to a dialog closing by clearing state on the object it was built with, and the mode
 * number picks how that object is treated. Mode 0 drops the chat view's fullscreen dialog
 * reference, and any mode above 1 runs the spec's own dismiss callback. The target is cast to the
 * type its mode expects, so a target of the wrong type throws ClassCastException on dismiss.
 */
package com.jalderel.ai.feature.create.fast.agent;

import android.content.DialogInterface;
import android.widget.PopupWindow;

import com.jalderel.ai.feature.create.fast.workspace.ReferenceEditView;
import com.jalderel.ai.feature.create.fast.workspace.ReferencePickerPopup;

import app.dialog.ConfirmDialogSpec;

public final class ChatDialogDismissListener implements DialogInterface.OnDismissListener {
    public final int switching_field;
    public final Object target;

    public ChatDialogDismissListener(Object obj, int i) {
        this.switching_field = i;
        this.target = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.switching_field) {
            case 0:
                ((FastAgentChatView) this.target).fullscreenDialog = null;
                return;
            case 1:
                // Mode 1 also closes the reference picker's popup window before dropping it, so
                // the popup does not stay open after the dialog is gone.
                ReferencePickerPopup popup = ((ReferenceEditView) this.target).getReferencePicker();
                PopupWindow window = popup.getPopupWindow();
                if (window != null) {
                    window.dismiss();
                }
                popup.setPopupWindow(null);
                return;
            default:
                ((ConfirmDialogSpec) this.target).getOnDismiss().invoke();
                return;
        }
    }
}
