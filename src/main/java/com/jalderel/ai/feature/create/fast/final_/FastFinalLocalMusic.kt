/*
 * Pairs a raw music asset with a local File.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastRawMusicAsset
import java.io.File

data class FastFinalLocalMusic(
    val asset: FastRawMusicAsset,
    val file: File
)
