/*
 * One-shot event that opens the params screen with the chosen template, images, prompt and
 * optional music.
 */
package com.jalderel.ai.feature.create.onbeat.effectinput

data class NavigateToGeneration(
    val flowUuid: String,
    val templateId: String,
    val imageUrls: List<String>,
    val prompt: String,
    val musicId: Long?,
) : EffectInputListener
