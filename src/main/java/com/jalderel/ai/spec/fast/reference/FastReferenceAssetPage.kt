package com.jalderel.ai.spec.fast.reference

/** One page of reference assets with the anchor for the next page. */
data class FastReferenceAssetPage(
    val items: List<FastReferenceAsset>,
    val nextAnchor: String?,
    val end: Boolean,
)
