/*
 * Wraps one document so it can be stored and restored unchanged.
 */
package com.jalderel.ai.spec.fast.prompt

data class PromptDocumentSnapshot(
    val document: PromptDocument
)
