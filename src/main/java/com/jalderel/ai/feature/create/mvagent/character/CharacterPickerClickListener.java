/*
 * One click handler class serves every button of the character picker sheet, and the action code
 * fixed at construction chooses the effect. Codes 0 and 1 discard the view model's selection and
 * close the sheet, 2 confirms, and 3 and 4 open slot A or B. Code 5 clears slot A, and any other
 * code clears slot B. Confirming reads the current state snapshot and hands both slots back as a
 * fragment result keyed "character_picker_result".
 */
package com.jalderel.ai.feature.create.mvagent.character;

import android.view.View;

import kotlin.Pair;

/**
 * Click handler of the character picker sheet; {@code action} selects the button.
 */
public final class CharacterPickerClickListener implements View.OnClickListener {
    public final int action;
    public final CharacterPickerBottomSheet sheet;

    public CharacterPickerClickListener(CharacterPickerBottomSheet sheet, int action) {
        this.action = action;
        this.sheet = sheet;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                CharacterPickerViewModel.discardSelection(sheet.getViewModel$ai());
                sheet.dismiss();
                return;
            case 1:
                CharacterPickerViewModel.discardSelection(sheet.getViewModel$ai());
                sheet.dismiss();
                return;
            case 2:
                {
                    CharacterPickerState state = (CharacterPickerState) sheet.getViewModel$ai().stateHolder.state.getValue();
                    CharacterSelection selection = state.selection;
                    // While a slot image is uploading or loading, a confirm click does nothing and
                    // the sheet stays open.
                    boolean busy = selection instanceof UploadingSelection || selection instanceof LoadingSelection;
                    CharacterChoice slotB = state.slotB;
                    CharacterChoice slotA = state.slotA;
                    // Deliver the result only when idle and at least one slot is filled
                    if (!busy && (!slotA.isEmpty() || !slotB.isEmpty())) {
                        // Both slots are always sent, four keys each, even when one is empty. For
                        // example, with only slot A filled the result still carries the result_b_*
                        // keys holding slot B's empty values, so the receiver has to check them.
                        Pair[] pairs = new Pair[8];
                        pairs[0] = new Pair<>("result_a_preset_id", slotA.presetId);
                        pairs[1] = new Pair<>("result_a_uri", slotA.uri);
                        pairs[2] = new Pair<>("result_a_name", slotA.name);
                        pairs[3] = new Pair<>("result_a_custom", slotA.custom);
                        pairs[4] = new Pair<>("result_b_preset_id", slotB.presetId);
                        pairs[5] = new Pair<>("result_b_uri", slotB.uri);
                        pairs[6] = new Pair<>("result_b_name", slotB.name);
                        pairs[7] = new Pair<>("result_b_custom", slotB.custom);
                        android.support.v4.media.session.FragmentResultHelper.setResult(
                                util.BundleHelper.bundleOf(pairs), sheet, "character_picker_result");
                        sheet.dismiss();
                    }
                    return;
                }
            case 3:
                sheet.getViewModel$ai().onSlotClicked(CharacterSlot.A);
                return;
            case 4:
                sheet.getViewModel$ai().onSlotClicked(CharacterSlot.B);
                return;
            case 5:
                sheet.getViewModel$ai().onSlotCleared(CharacterSlot.A);
                return;
            // Covers code 6 and any unexpected code alike.
            default:
                sheet.getViewModel$ai().onSlotCleared(CharacterSlot.B);
                return;
        }
    }
}
