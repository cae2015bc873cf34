/*
 * Responds to a PopupWindow closing, and the mode number picks the target type. Modes 0 to 2 null
 * out the popup field stored on the chat view, the reference picker or the popup controller. Any
 * other mode treats the target as a callback and runs it. A target of the wrong type for its mode
 * throws ClassCastException.
 */
package com.jalderel.ai.feature.create.fast.agent;

import android.widget.PopupWindow;

import kotlin.jvm.functions.Function0;
import com.jalderel.ai.feature.create.fast.workspace.PopupController;
import com.jalderel.ai.feature.create.fast.workspace.ReferencePickerPopup;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final int switching_field;
    public final Object target;

    public PopupDismissListener(Object obj, int i) {
        this.switching_field = i;
        this.target = obj;
    }

    @Override
    public final void onDismiss() {
        switch (this.switching_field) {
            case 0:
                ((FastAgentChatView) this.target).attachmentPopup = null;
                return;
            case 1:
                ((ReferencePickerPopup) this.target).setPopupWindow(null);
                return;
            case 2:
                ((PopupController) this.target).popupWindow = null;
                return;
            // Case 3 and every other value both run the dismiss callback.
            case 3:
                ((Function0<?>) this.target).invoke();
                return;
            default:
                ((Function0<?>) this.target).invoke();
                return;
        }
    }
}
