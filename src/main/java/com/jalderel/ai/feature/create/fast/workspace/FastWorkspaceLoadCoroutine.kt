/*
 * Builds the final render request for a thread from its manifest, substituting an empty flow index
 * when the manifest has none; the result may be null.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderRequest
import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest

internal suspend fun FastWorkspaceHostFragment.loadFinalRenderInput(
    threadId: String,
    manifest: FastFinalRawManifest,
): FastFinalRenderRequest? = resolveFinalRenderRequest(threadId, manifest.flowIndex.orEmpty(), manifest)
