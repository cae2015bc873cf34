/*
 * Click handler for a clip card that passes the tapped card and the section's item list to the
 * section's onMediaPreview handler. The handler and list are read from the section at click time,
 * so a handler set or cleared after construction takes effect. With no handler set, the click does
 * nothing.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.view.View;

import kotlin.jvm.functions.Function2;

/**
 * Constructor argument order fixes kind. (section, card) opens the preview whenever a handler is
 * set; (card, section) opens it only for cards that CardStatus.shouldDisplayCard accepts.
 */
public final class ClipClickListener implements View.OnClickListener {
    public final int kind;
    public final FastWorkspaceContentCard card;
    public final ClipSectionView section;

    public ClipClickListener(ClipSectionView section, FastWorkspaceContentCard card) {
        this.kind = 0;
        this.section = section;
        this.card = card;
    }

    public ClipClickListener(FastWorkspaceContentCard card, ClipSectionView section) {
        this.kind = 1;
        this.card = card;
        this.section = section;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ClipSectionView section = this.section;
                Function2 onMediaPreview = section.onMediaPreview;
                if (onMediaPreview != null) {
                    // The list goes along with the card exactly as it stands when the click
                    // happens.
                    onMediaPreview.invoke(this.card, section.items);
                }
                return;
            default:
                FastWorkspaceContentCard card = this.card;
                // Cards rejected by shouldDisplayCard ignore the click entirely, even when a
                // handler is set.
                if (CardStatus.INSTANCE.shouldDisplayCard(card)) {
                    ClipSectionView section2 = this.section;
                    Function2 onMediaPreview2 = section2.onMediaPreview;
                    if (onMediaPreview2 != null) {
                        onMediaPreview2.invoke(card, section2.items);
                    }
                }
        }
    }
}
