/*
 * Contract for an item that exposes a display label and a selected flag.
 */
package com.jalderel.ai.feature.create.fast.workspace;

public interface LabeledItem {
    String getLabel();

    boolean isSelected();
}
