/*
 * Describes one previewable media entry and derives from it whether to treat it as video and a
 * short kind:id label.
 */
package com.jalderel.ai.feature.create.fast.workspace

import java.util.Locale

data class PreviewItem(
    val url: String,
    val title: String,
    val mediaType: String,
    val card: PreviewCard,
    val gridRows: Int?,
    val gridColumns: Int?
) {
    /**
     * The MIME type is checked first; otherwise the URL is tested by extension after dropping the
     * query and lowercasing, so clip.MP4?t=1 is checked as clip.mp4 and counts as video.
     */
    val isVideo: Boolean
        get() = mediaType.startsWith("video/", ignoreCase = true) ||
            url.substringBefore('?').lowercase(Locale.ROOT).let { path ->
                path.endsWith(".mp4") ||
                    path.endsWith(".mov") ||
                    path.endsWith(".webm") ||
                    path.endsWith(".m3u8")
            }

    fun describeCard(): String =
        when (card.identity.kind) {
            // Reference cards get the fixed label reference-image; other kinds use their enum name
            // in lowercase.
            PreviewCardKind.REFERENCE -> "reference-image:${card.identity.itemId}"
            else -> "${card.identity.kind.name.lowercase(Locale.ROOT)}:${card.identity.itemId}"
        }
}
