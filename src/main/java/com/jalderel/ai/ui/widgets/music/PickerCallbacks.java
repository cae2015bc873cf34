package com.jalderel.ai.ui.widgets.music;

/**
 * Callbacks for picker item selection, range changes and dismissal.
 */
public interface PickerCallbacks {

    void onItemSelected(final Labeled item);

    /**
     * The range carries both seconds and milliseconds for the given item.
     */
    void onRangeChanged(MusicItem item, TimeRange range);

    void onDismissed();
}
