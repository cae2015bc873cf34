/*
 * Fetches the user's image assets from the server one anchor-based page at a time. Only generated
 * images with a non-blank URL are kept as reference candidates. If a server page yields nothing
 * usable, it follows the next anchor, up to 8 requests, so the caller rarely sees an empty page
 * that is not the end.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.UserAssetApi
import com.jalderel.ai.network.api.dto.UserAssetItemDto
import com.jalderel.ai.network.api.dto.UserAssetListReqDto
import com.jalderel.ai.network.api.dto.UserAssetTypeDto
import com.jalderel.ai.spec.fast.reference.FastReferenceAsset
import com.jalderel.ai.spec.fast.reference.FastReferenceAssetPage
import com.jalderel.ai.spec.fast.reference.FastReferenceAssetService

/**
 * Adapter for generated assets available as Fast image references.
 */
internal class RealFastReferenceAssetAdapter(
    private val userAssetApi: UserAssetApi
) : FastReferenceAssetService {
    /**
     * A null anchor starts from the beginning. The limit applies to each server request, so the
     * returned item count may be below the limit.
     */
    override suspend fun loadGeneratedImages(
        anchor: String?,
        limit: Int
    ): Result<FastReferenceAssetPage> {
        return fastResult("Fast reference assets") {
            require(limit > 0) { "Reference asset page size must be positive" }
            var requestAnchor = anchor
            var nextAnchor: String? = null
            var nextEnd = false
            val assets = mutableListOf<FastReferenceAsset>()

            repeat(MAX_PAGES_TO_SCAN) {
                val page = userAssetApi
                    .listUserAssets(
                        UserAssetListReqDto(
                            assetType = UserAssetTypeDto.IMAGE,
                            anchor = requestAnchor,
                            limit = limit
                        )
                    )
                    .requireData()

                assets += page.list.mapNotNull { item -> item.toGeneratedReference() }
                // An empty anchor string is treated as no next page.
                nextAnchor = page.anchor?.takeIf(String::isNotEmpty)
                nextEnd = page.end

                val hasUsablePage = assets.isNotEmpty()
                // An anchor that matches the one just requested stops the scan, which prevents
                // requesting the same page over and over.
                val hasAnotherUsablePage = !nextEnd && nextAnchor != null && nextAnchor != requestAnchor
                // Assets is only non-empty once a page contributed items, so the result holds
                // items from a single server page. For example, suppose page 1 has no generated
                // items, end is false and the anchor is "a2"; the scan then requests "a2". If that
                // page has 3 generated items, those 3 are returned together with page 2's anchor
                // and end flag.
                if (hasUsablePage || !hasAnotherUsablePage) {
                    return@fastResult FastReferenceAssetPage(
                        items = assets,
                        nextAnchor = nextAnchor,
                        end = nextEnd
                    )
                }
                requestAnchor = nextAnchor
            }

            // This is reached only after 8 pages that yielded no usable items. The last anchor is
            // returned so the caller can resume from there.
            FastReferenceAssetPage(
                items = assets,
                nextAnchor = nextAnchor,
                end = nextEnd
            )
        }
    }

    private fun UserAssetItemDto.toGeneratedReference(): FastReferenceAsset? {
        // The name falls back from the trimmed name, to the trimmed sourceItemKey, to "My image".
        // The preview uses the cover URL when it is non-empty and otherwise the asset URL.
        if (sourceType != GENERATED_IMAGE_SOURCE || assetUrl.isBlank()) return null
        return FastReferenceAsset(
            id = id,
            name = name?.trim()?.takeIf(String::isNotEmpty)
                ?: sourceItemKey?.trim()?.takeIf(String::isNotEmpty)
                ?: "My image",
            imgUrl = assetUrl,
            previewUrl = coverUrl?.takeIf(String::isNotEmpty) ?: assetUrl
        )
    }

    private companion object {
        const val GENERATED_IMAGE_SOURCE = "AI_IMAGE_GENERATOR_RESULT"
        const val MAX_PAGES_TO_SCAN = 8
    }
}
