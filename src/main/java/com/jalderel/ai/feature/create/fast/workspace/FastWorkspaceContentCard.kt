/*
 * Holds one workspace content card and infers from its MIME type or URL whether it is video.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastWorkspaceContentCard(
    val identity: FastWorkspaceContentIdentity,
    val title: String,
    val isSelected: Boolean = false,
    val subtitle: String? = null,
    val body: String? = null,
    val mediaUrl: String? = null,
    val thumbnailUrl: String? = null,
    val shotThumbnailSource: ThumbnailSource? = null,
    val mediaType: String? = null,
    val gridRows: Int? = null,
    val gridColumns: Int? = null,
    val palette: List<String> = emptyList(),
    val tags: List<String> = emptyList(),
    val details: List<FastWorkspaceContentDetail> = emptyList(),
    val status: String? = null,
    val previewActions: FastWorkspacePreviewActions = FastWorkspacePreviewActions(),
) {
    val isVideo: Boolean
        get() {
            // The MIME check ignores case, so "Video/MP4" counts, and a non-video type still falls
            // through to the URL check.
            if (mediaType?.lowercase()?.startsWith("video/") == true) return true
            // Strips the query and fragment first, so ".../clip.MP4?sig=1#t" reduces to
            // ".../clip.mp4" and matches. A null mediaUrl gives false, and thumbnailUrl is never
            // checked.
            val source = mediaUrl?.substringBefore('?')?.substringBefore('#')?.lowercase() ?: return false
            return listOf(".mp4", ".mov", ".webm", ".m3u8").any { source.endsWith(it) }
        }
}

/** The content card under the names the sections, pickers and previews use. */
typealias FastWorkspaceAssetCard = FastWorkspaceContentCard
typealias PreviewCard = FastWorkspaceContentCard
