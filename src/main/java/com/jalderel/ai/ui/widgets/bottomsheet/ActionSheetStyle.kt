package com.jalderel.ai.ui.widgets.bottomsheet

/** Look of one ActionListSheet row; stored in the sheet's arguments by ordinal. */
enum class ActionSheetStyle {
    DEFAULT,
    DESTRUCTIVE,
    CANCEL,
}
