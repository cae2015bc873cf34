package cards

import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceContentCard
import com.jalderel.ai.feature.create.fast.workspace.ThumbnailSourceType

/**
 * A card that only stands in for media not made yet: its thumbnail source is the placeholder and
 * it has neither a media nor a thumbnail URL.
 */
fun FastWorkspaceContentCard.isPlaceholderCard(): Boolean =
    shotThumbnailSource == ThumbnailSourceType.PLACEHOLDER &&
        mediaUrl.isNullOrBlank() &&
        thumbnailUrl.isNullOrBlank()
