/*
 * Holds one music asset's URL, with optional identity, asset id and duration.
 */
package com.jalderel.ai.spec.fast.final_

data class FastRawMusicAsset(val identity: String?, val assetId: String?, val url: String, val durationSeconds: Double?)
