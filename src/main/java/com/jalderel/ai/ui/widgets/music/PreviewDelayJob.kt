/*
 * Waits 400 ms, then submits the pasted link without auto-preview.
 */
package com.jalderel.ai.ui.widgets.music

import kotlinx.coroutines.delay

internal suspend fun previewDelay(fragment: MusicPickerFragment, raw: String) {
    delay(400L)
    fragment.submitPastedLink(raw, autoPreview = false)
}
