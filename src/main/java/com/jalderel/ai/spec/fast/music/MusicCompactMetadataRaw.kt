/*
 * Optional compact music metadata, where genre tags may arrive as a single string or as a list.
 */
package com.jalderel.ai.spec.fast.music

data class MusicCompactMetadataRaw(
    val mood: String? = null,
    val energyShape: String? = null,
    val genreTagsString: String? = null,
    val genreTagsArray: List<String>? = null,
)
