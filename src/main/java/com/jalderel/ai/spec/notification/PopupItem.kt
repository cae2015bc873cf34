package com.jalderel.ai.spec.notification

/**
 * A scene-tagged popup. [layout] is the popup variant; [primaryCtaText]/[primaryCtaUrl]
 * and [secondaryCtaText]/[secondaryCtaUrl] describe its two optional buttons.
 */
data class PopupItem(
    val id: String,
    val scene: String,
    val layout: String,
    val title: String,
    val subtitle: String?,
    val body: String?,
    val imageUrl: String?,
    val primaryCtaText: String?,
    val primaryCtaUrl: String?,
    val secondaryCtaText: String?,
    val secondaryCtaUrl: String?
)
