package com.jalderel.ai.feature.create.workspace

/** Which add menu (music video or photo slot) is open. */
enum class AddMenuKind { NONE, MUSIC_VIDEO, PHOTO }
