/*
 * Gives an item a text label; PickerCallbacks.onItemSelected takes such items.
 */
package com.jalderel.ai.ui.widgets.music;

public interface Labeled {
    String getLabel();
}
