/*
 * Pairs a remote URL with the list of identities linked to it.
 */
package com.jalderel.ai.feature.create.fast.final_

internal data class RemoteAsset(
    val url: String,
    val identities: List<String>,
)
