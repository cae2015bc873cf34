/*
 * Preview event signalling that the local bundle is ready.
 */
package com.jalderel.ai.feature.create.fast.final_

data class FastFinalReadyState(
  val bundle: FastFinalLocalBundle
) : FastFinalPreviewEvent {
  override fun toString(): String = "Ready(bundle=$bundle)"
}
