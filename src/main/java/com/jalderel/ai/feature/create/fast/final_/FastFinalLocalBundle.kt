/*
 * Groups a raw manifest with its local videos and local music in one value.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import java.io.File

data class FastFinalLocalBundle(
    val manifest: FastFinalRawManifest,
    val videos: List<FastFinalLocalVideo>,
    val music: FastFinalLocalMusic
)
