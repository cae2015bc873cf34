package com.jalderel.ai.ui.widgets.music

/** LIST shows the track lists; SELECTED shows the panel of the tapped track. */
enum class PanelMode { LIST, SELECTED }
