/*
 * Selection state while uploading: the current stage and a progress percentage.
 */
package com.jalderel.ai.feature.create.mvagent.character

import com.jalderel.ai.spec.fast.reference.FastReferenceUploadStage

data class Uploading(
    val stage: FastReferenceUploadStage,
    val percent: Int,
) : CharacterSelection
