/*
 * Builds int lookup tables keyed by enum ordinal in a static initializer that runs once, when the
 * class is first used. The published field holds values 1 to 4 for four TaskItemStatus constants.
 */
package com.jalderel.ai.feature.profile;

import com.jalderel.ai.spec.task.TaskItemStatus;

// Ordinal lookup tables for switches over enums; only the TaskItemStatus table is kept.
public abstract class ProfileWhenMappings {
    public static final int[] $SwitchMap$com$jalderel$ai$feature$profile$TaskProgressState;

    static {
        // These arrays are written at fixed indices 0 to 2, so each enum needs at least three
        // constants; an ArrayIndexOutOfBoundsException is not caught by the NoSuchFieldError
        // handlers.
        int[] progressStates = new int[TaskPreviewStatus.values().length];
        try {
            progressStates[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TaskPreviewStatus state = TaskPreviewStatus.IN_PROGRESS;
            progressStates[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TaskPreviewStatus state = TaskPreviewStatus.IN_PROGRESS;
            progressStates[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] filters = new int[TaskPreviewFilter.values().length];
        try {
            filters[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TaskPreviewFilter filter = TaskPreviewFilter.ALL;
            filters[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TaskPreviewFilter filter = TaskPreviewFilter.ALL;
            filters[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] statuses = new int[TaskItemStatus.values().length];
        // Entries are indexed by ordinal, so the table follows any reordering of TaskItemStatus; a
        // constant missing at run time raises NoSuchFieldError, which leaves its slot at 0 and
        // lets the rest fill.
        try {
            statuses[TaskItemStatus.PENDING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            statuses[TaskItemStatus.IN_PROGRESS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            statuses[TaskItemStatus.COMPLETED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            statuses[TaskItemStatus.FAILED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Constants not listed, or missing, read 0, outside the values 1 to 4 set above.
        $SwitchMap$com$jalderel$ai$feature$profile$TaskProgressState = statuses;
    }
}
