/*
 * Runs one of three callbacks of a result panel for a single content card, chosen by the kind
 * fixed at construction. Kind 0 asks for a media preview, 1 sends positive feedback and any other
 * kind sends negative feedback. Each branch reads its callback from the panel at run time, so a
 * callback set after construction is used and a missing one is skipped.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ToggleCallback implements Function0 {

    public final int kind;
    public final FastWorkspaceContentCard argument;
    public final ResultPanelView owner;

    public ToggleCallback(ResultPanelView resultPanelView, FastWorkspaceContentCard fastWorkspaceContentCard, int kind) {
        this.kind = kind;
        this.owner = resultPanelView;
        this.argument = fastWorkspaceContentCard;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ResultPanelView resultPanelView = this.owner;
                Function2 onMediaPreview = resultPanelView.onMediaPreview;
                if (onMediaPreview != null) {
                    // The preview receives the tapped card along with the panel's currentCards as
                    // they stand when the callback runs.
                    onMediaPreview.invoke(this.argument, resultPanelView.currentCards);
                }
                return Unit.INSTANCE;
            case 1:
                Function2 onFeedback = this.owner.onFeedback;
                if (onFeedback != null) {
                    onFeedback.invoke(this.argument, Boolean.TRUE);
                }
                return Unit.INSTANCE;
            default:
                Function2 onFeedbackNegative = this.owner.onFeedback;
                if (onFeedbackNegative != null) {
                    onFeedbackNegative.invoke(this.argument, Boolean.FALSE);
                }
                return Unit.INSTANCE;
        }
    }
}
