/*
 * Display data for one template, with an optional preview video and defaulted music and aspect
 * ratio.
 */
package com.jalderel.ai.feature.discover

data class TemplateCard(
    val id: String,
    val coverUrl: String,
    val previewVideoUrl: String? = null,
    val name: String,
    val defaultMusic: String = "Default Track",
    val aspectRatio: String = "9:16",
) {
}
