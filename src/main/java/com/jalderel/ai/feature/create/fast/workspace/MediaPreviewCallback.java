/*
 * Single-argument callback for FastWorkspaceMediaPreviewDialogFragment, where the mode decides
 * what the argument means. Mode 0 and any other value besides 1 treat it as the index of a card to
 * show. Mode 1 treats it as the expanded flag of the current card's prompt. Index handling moves
 * the fragment's currentIndex and refreshes its content. Expansion handling keeps the fragment's
 * collection of expanded prompt ids in step with the flag.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MediaPreviewCallback implements Function1 {
    public final int mode;
    public final FastWorkspaceMediaPreviewDialogFragment fragment;

    public MediaPreviewCallback(FastWorkspaceMediaPreviewDialogFragment fastWorkspaceMediaPreviewDialogFragment, int mode) {
        this.mode = mode;
        this.fragment = fastWorkspaceMediaPreviewDialogFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        FastWorkspaceMediaPreviewDialogFragment fastWorkspaceMediaPreviewDialogFragment = this.fragment;
        switch (mode) {
            case 0:
                int index = ((Integer) obj).intValue();
                // Out-of-range indices are ignored, so currentIndex stays between 0 and size minus
                // 1; e.g. with 3 cards, an index of 3 or -1 changes nothing and skips the refresh.
                if (index >= 0) {
                    Collection cards = (Collection) fastWorkspaceMediaPreviewDialogFragment.getCards();
                    if (index < cards.size()) {
                        fastWorkspaceMediaPreviewDialogFragment.currentIndex = index;
                        fastWorkspaceMediaPreviewDialogFragment.updateContent();
                    }
                }
                return Unit.INSTANCE;

            case 1:
                boolean expanded = ((Boolean) obj).booleanValue();
                // Nothing is recorded when there is no current card or when the card gives a null
                // id.
                PreviewItem item = fastWorkspaceMediaPreviewDialogFragment.getCurrentCard();
                Collection promptIds = fastWorkspaceMediaPreviewDialogFragment.expandedPromptItemIds;
                if (item != null) {
                    // The string from describeCard() is the key stored in expandedPromptItemIds.
                    String id = item.describeCard();
                    if (id != null) {
                        if (expanded) {
                            promptIds.add(id);
                        } else {
                            promptIds.remove(id);
                        }
                    }
                }
                return Unit.INSTANCE;

            default:
                // Same index check and refresh as mode 0.
                int index2 = ((Integer) obj).intValue();
                if (index2 >= 0) {
                    Collection cards2 = (Collection) fastWorkspaceMediaPreviewDialogFragment.getCards();
                    if (index2 < cards2.size()) {
                        fastWorkspaceMediaPreviewDialogFragment.currentIndex = index2;
                        fastWorkspaceMediaPreviewDialogFragment.updateContent();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
