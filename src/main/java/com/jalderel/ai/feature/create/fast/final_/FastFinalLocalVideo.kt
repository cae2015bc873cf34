/*
 * Pairs a raw video asset description with the local file that backs it.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastRawVideoAsset
import java.io.File

data class FastFinalLocalVideo(val asset: FastRawVideoAsset, val file: File)
