package com.jalderel.ai.ui.widgets.music

/** Where the picker takes a track from: the track lists, a pasted link, or a local upload. */
enum class SourceTab { LIBRARY, LINK, UPLOAD }
