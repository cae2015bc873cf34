package com.jalderel.ai.feature.create.mvagent.character

/** Why a reference image could not be staged or uploaded. */
enum class FastReferenceFailureReason { FILE_UNAVAILABLE, INVALID_IMAGE, TOO_LARGE, CONVERSION_FAILED, UPLOAD_FAILED }
