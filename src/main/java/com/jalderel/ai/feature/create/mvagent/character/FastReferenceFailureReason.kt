package com.jalderel.ai.feature.create.mvagent.character

/**
 * Why a reference image could not be staged or uploaded. The upload card picks its message by
 * this declaration order (CharacterPickerAdapter).
 */
enum class FastReferenceFailureReason { INVALID_IMAGE, TOO_LARGE, CONVERSION_FAILED, FILE_UNAVAILABLE, UPLOAD_FAILED }
