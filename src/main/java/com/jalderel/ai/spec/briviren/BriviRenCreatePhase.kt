package com.jalderel.ai.spec.briviren

/**
 * Progress phase of a Photo Karaoke create request, from IDLE to SUBMITTED or FAILED.
 */
enum class BriviRenCreatePhase {
    IDLE,
    VALIDATING,
    UPLOADING,
    CHECKING_CREDITS,
    CHECKING_AUTHORIZATION,
    CREATING_SESSION,
    CREATING_TASK,
    SUBMITTED,
    FAILED
}
