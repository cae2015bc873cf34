/*
 * Carries the latest attachment state as a FastAgentListener value.
 */
package com.jalderel.ai.feature.create.fast.agent

data class AttachmentChanged(val value: FastChatAttachmentState) : FastAgentListener
