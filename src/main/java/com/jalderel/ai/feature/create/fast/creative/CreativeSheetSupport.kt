package com.jalderel.ai.feature.create.fast.creative

import android.content.Context
import sheet.SheetHeaderBinding

/** The collectors' names for the picker state's focused option and selected page. */
val FastCreativePickerState.focusedId: String? get() = focusedOptionId
val FastCreativePickerState.styleId: String? get() = focusedOptionId
val FastCreativePickerState.selectedIndex: Int get() = carouselPage

/**
 * Narrows the credits badge's text (down to half width) when the new text is wider than the room
 * the badge has, so a long count stays whole; a text that fits is drawn unscaled.
 */
fun fitCreditsBadge(header: SheetHeaderBinding, context: Context) {
    val badge = header.creditsText
    val room = badge.width - badge.paddingLeft - badge.paddingRight
    val textWidth = badge.paint.measureText(badge.text.toString()) / badge.textScaleX.coerceAtLeast(0.01f)
    badge.textScaleX = if (room <= 0 || textWidth <= room) 1f else (room / textWidth).coerceAtLeast(0.5f)
}
