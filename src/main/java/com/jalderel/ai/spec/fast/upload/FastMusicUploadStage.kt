/*
 * Names the upload steps reported through StageChanged events.
 */
package com.jalderel.ai.spec.fast.upload

enum class FastMusicUploadStage {
    VALIDATING,
    REQUESTING_SIGN,
    UPLOADING,
    FINALIZING,
}
