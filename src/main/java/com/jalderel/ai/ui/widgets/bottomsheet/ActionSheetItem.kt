package com.jalderel.ai.ui.widgets.bottomsheet

/** One row of an ActionListSheet: its label and its look. */
data class ActionSheetItem(
    val label: String,
    val style: ActionSheetStyle = ActionSheetStyle.DEFAULT,
)
