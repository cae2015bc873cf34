package com.jalderel.ai.ui.widgets.music;

/**
 * Marker interface.
 */
public interface PickerMarker {
}
