/*
 * A no-argument callback that, depending on the action number given at construction, acts on one
 * login bottom sheet.
 */
package com.jalderel.ai.feature.auth;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Login sheet callback: action 0 flushes pending guest actions, any other dismisses the sheet. */
public final class LoginSheetCallback implements Function0<Unit> {
    public final int action;
    public final LoginBottomSheet sheet;

    public LoginSheetCallback(LoginBottomSheet sheet, int action) {
        this.action = action;
        this.sheet = sheet;
    }

    /**
     * Both branches return Unit, as Function0 of Unit requires.
     */
    @Override
    public final Unit invoke() {
        switch (action) {
            case 0:
                sheet.flushPendingGuestActions();
                return Unit.INSTANCE;
            default:
                sheet.dismiss();
                return Unit.INSTANCE;
        }
    }
}
