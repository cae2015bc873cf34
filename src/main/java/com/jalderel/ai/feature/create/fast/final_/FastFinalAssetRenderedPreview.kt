/*
 * Pairs an asset id with its rendered preview URL and rejects a blank value for either when
 * constructed.
 */
package com.jalderel.ai.feature.create.fast.final_

data class FastFinalAssetRenderedPreview(
  val assetId: String,
  val url: String,
) {
  init {
    require(assetId.isNotBlank()) { "assetId must not be blank" }
    require(url.isNotBlank()) { "url must not be blank" }
  }
}
