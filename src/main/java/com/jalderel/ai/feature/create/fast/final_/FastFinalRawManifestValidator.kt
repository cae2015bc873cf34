package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions

/** The raw timeline's check before its assets are fetched. */
object FastFinalRawManifestValidator {
    /** The manifest's videos in timeline order that can be fetched: each has an identity and a URL. */
    fun orderedResolved(manifest: FastFinalRawManifest) =
        FinalManifestFunctions.orderedVideos(manifest.videos).filter { it.identity.isNotBlank() && it.url.isNotBlank() }
}
