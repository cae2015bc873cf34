/*
 * Names four attachment upload stages, listed in this order.
 */
package com.jalderel.ai.spec.fast.agent

enum class FastChatAttachmentUploadStage(
) {
    VALIDATING,
    REQUESTING_SIGN,
    UPLOADING,
    FINALIZING,
}
