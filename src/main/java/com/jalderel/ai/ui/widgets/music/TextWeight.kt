package com.jalderel.ai.ui.widgets.music

/** Font weight of the picker's text styles; each maps to a Fast text appearance. */
enum class TextWeight { REGULAR, MEDIUM, SEMIBOLD }
