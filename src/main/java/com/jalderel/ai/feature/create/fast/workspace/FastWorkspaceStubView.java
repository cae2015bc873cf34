/*
 * A ResultPanelView subclass that adds no behaviour and is built from a Context alone, with no
 * attribute set.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.content.Context;

public final class FastWorkspaceStubView extends ResultPanelView {
    public FastWorkspaceStubView(Context context) {
        super(context);
    }
}
