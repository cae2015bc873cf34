package com.jalderel.ai.sync.internal

import com.jalderel.ai.cpsm.adapter.Asset

/**
 * Pairs an [Asset] with the [AssetSource] it was loaded from.
 */
data class AssetWithSource(
    val asset: Asset,
    val source: AssetSource,
)
