package androidx.navigation;

import android.view.View;

import ui.adapters.PickerController;
import ui.adapters.PickerDialog;

/**
 * The default kind of the click listener [PositionClickListener], moved here unchanged: media3's
 * player-control settings picker (selects a value on the control view and closes its popup). It
 * reads internals of the served media3 UI, whose own listener does this job, and the app creates no
 * such kind; the file stays out of the build (README).
 */
final class PositionClickListenerLibraryListener implements View.OnClickListener {
    public final int position;
    public final Object owner;

    PositionClickListenerLibraryListener(Object owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (0) {
            // Every kind outside 0 to 4 lands here, so owner must then be a PickerDialog.
            default: {
                PickerDialog dialog = (PickerDialog) this.owner;
                int index = this.position;

                PickerController pickerController = dialog.controller;
                int selectedIndex = dialog.selectedIndex;

                // Picking the current value skips select but still closes the popup. index must
                // lie within values.
                if (index != selectedIndex) {
                    PickerController.select(pickerController, dialog.values[index]);
                }
                pickerController.popup.dismiss();
                break;
            }
        }
    }
}
