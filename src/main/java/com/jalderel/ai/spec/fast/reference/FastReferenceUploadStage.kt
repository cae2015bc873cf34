/*
 * Upload phases, declared in the order validating, requesting sign, uploading, finalizing.
 */
package com.jalderel.ai.spec.fast.reference

enum class FastReferenceUploadStage {
    VALIDATING,
    REQUESTING_SIGN,
    UPLOADING,
    FINALIZING,
}
