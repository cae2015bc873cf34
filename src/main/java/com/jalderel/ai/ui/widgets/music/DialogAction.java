/*
 * Packs three dialog callbacks into one Function0 chosen by n: 0 builds a FastMusicRepository from
 * the dialog's two lazy services, 1 dismisses the dialog and then runs its audio dispatcher, and
 * any other value reloads the page with false.
 */
package com.jalderel.ai.ui.widgets.music;

import com.jalderel.ai.spec.fast.music.FastMusicSelectionService;
import com.jalderel.ai.spec.fast.upload.FastMusicUploadService;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogAction implements Function0 {
    /**
     * Selects the branch in invoke; every value other than 0 and 1 falls to the reload branch.
     */
    public final int n;

    public final FastMyAudioPickerDialog dialog;

    @Override
    public final Object invoke() {
        switch (this.n) {
            case 0:
                FastMyAudioPickerDialog fastMyAudioPickerDialog = this.dialog;
                // Calling getValue on each Lazy initialises that service on first use, so the
                // repository receives initialised instances.
                return new FastMusicRepository((FastMusicSelectionService) ((Lazy) fastMyAudioPickerDialog.viewModel).getValue(), (FastMusicUploadService) ((Lazy) fastMyAudioPickerDialog.audioService).getValue());
            case 1:
                FastMyAudioPickerDialog fastMyAudioPickerDialog2 = this.dialog;
                fastMyAudioPickerDialog2.dismiss();
                MusicPickerClickAction musicPickerClickAction = fastMyAudioPickerDialog2.getAudioDispatcher();
                if (musicPickerClickAction != null) {
                    musicPickerClickAction.invoke();
                }
                return Unit.INSTANCE;
            default:
                this.dialog.loadPage(false);
                return Unit.INSTANCE;
        }
    }

    public DialogAction(FastMyAudioPickerDialog fastMyAudioPickerDialog, int i) {
        this.n = i;
        this.dialog = fastMyAudioPickerDialog;
    }
}
