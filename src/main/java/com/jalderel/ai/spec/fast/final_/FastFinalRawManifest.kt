/*
 * Bundles a thread's raw videos with one music asset, with an optional flowIndex.
 */
package com.jalderel.ai.spec.fast.final_

data class FastFinalRawManifest(
    val threadId: String,
    val flowIndex: String?,
    val videos: List<FastRawVideoAsset>,
    val music: FastRawMusicAsset,
)
