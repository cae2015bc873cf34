/*
 * Carries one popup's text, images and call-to-action links as decoded from a serialized payload.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so a payload missing any key still decodes; layout then becomes
 * "image-hero" and nullable fields become null.
 */
@Serializable
data class PopupDto(
    val id: String = "",
    val scene: String = "",
    val layout: String = "image-hero",
    val eyebrow: String? = null,
    val title: String = "",
    val subtitle: String? = null,
    val body: String? = null,
    val highlights: List<String>? = null,
    val imageUrl: String? = null,
    val backgroundImageUrl: String? = null,
    val primaryCtaText: String? = null,
    val primaryCtaUrl: String? = null,
    val secondaryCtaText: String? = null,
    val secondaryCtaUrl: String? = null,
)
