/*
 * Click handler for the three download sheet buttons: kind 0 saves to the gallery, kind 1 saves as
 * a file, and any other kind cancels; each runs the sheet's matching handler if one is set and
 * then closes the sheet.
 */
package com.jalderel.ai.feature.home;

import android.view.View;

public final class HomeDownloadSheetClickListener implements View.OnClickListener {
    public final int kind;
    public final HomeDownloadSheet sheet;

    public HomeDownloadSheetClickListener(HomeDownloadSheet homeDownloadSheet, int i) {
        this.kind = i;
        this.sheet = homeDownloadSheet;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                HomeDownloadSheet sheet = this.sheet;
                // With no handler set, the click only dismisses the sheet.
                DownloadDestinationAction downloadDestinationAction = sheet.saveToGalleryHandler;
                if (downloadDestinationAction != null) {
                    downloadDestinationAction.invoke();
                }
                // Dismiss runs whether or not a handler was set, so every button closes the sheet,
                // always after its handler has run.
                sheet.dismiss();
                return;
            }
            case 1: {
                HomeDownloadSheet sheet = this.sheet;
                DownloadDestinationAction downloadDestinationAction = sheet.saveAsHandler;
                if (downloadDestinationAction != null) {
                    downloadDestinationAction.invoke();
                }
                sheet.dismiss();
                return;
            }
            default: {
                HomeDownloadSheet sheet = this.sheet;
                // Cancel holds a HomeOverlayAction rather than a DownloadDestinationAction, since
                // it picks no destination.
                HomeOverlayAction homeOverlayAction = sheet.cancelHandler;
                if (homeOverlayAction != null) {
                    homeOverlayAction.invoke();
                }
                sheet.dismiss();
                return;
            }
        }
    }
}
