/*
 * Preset character; its key prefixes the id with "preset_", which CharacterSlotView strips before
 * the catalog lookup.
 */
package com.jalderel.ai.feature.create.mvagent.character

data class Preset(
    val id: String,
    val label: String,
    val bgRes: Int,
    val imageUrl: String,
    val isSelected: Boolean
) : AssetSource() {
    override fun getKey(): String = "preset_$id"
}
