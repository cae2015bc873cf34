package com.jalderel.ai.cache

/** 被暂停，附带暂停原因。 */
data class Suppressed(val reason: SuppressReason) : PipelineState()
