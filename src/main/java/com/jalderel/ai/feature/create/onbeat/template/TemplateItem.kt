/*
 * Holds one template card's data; musicId has no default and must always be passed, even as null,
 * while materialCount defaults to 1.
 */
package com.jalderel.ai.feature.create.onbeat.template

data class TemplateItem(
    val id: String,
    val name: String,
    val coverUrl: String,
    val previewVideoUrl: String,
    val defaultMusicName: String,
    val aspectRatio: String,
    val materialCount: Int = 1,
    val defaultPrompt: String = "",
    val defaultMaterialUrl: String? = null,
    val musicId: Long?,
)
