package com.jalderel.ai.feature.create.mvagent.character

/**
 * A built-in character that can be picked for a slot.
 */
data class CharacterPreset(
    val id: String,
    val name: String,
    /** Remote URL/path of the character image. */
    val remoteImageUrl: String,
    /** Drawable resource rendered as the tile's preview image. */
    val placeholderRes: Int,
)
