package com.jalderel.ai.ui.widgets.music

/** RECOGNITION replaces the input section while an uploaded or linked track is recognized. */
enum class BottomMode { INPUT, RECOGNITION }
