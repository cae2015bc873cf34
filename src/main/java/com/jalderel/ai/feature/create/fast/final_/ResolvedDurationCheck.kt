/*
 * Flags a manifest that has videos when any video lacks a resolved duration or clipBoundaries
 * returns a non-empty list. If clipBoundaries throws, that check counts as false.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions

internal fun hasUnresolvedDuration(manifest: FastFinalRawManifest): Boolean {
  if (manifest.videos.isEmpty()) return false
  val missingPrimary = manifest.videos.any { FinalManifestFunctions.resolvedDurationSeconds(it) == null }
  return missingPrimary || runCatching { FinalManifestFunctions.clipBoundaries(manifest.videos) }.getOrNull()?.isNotEmpty() == true
}
