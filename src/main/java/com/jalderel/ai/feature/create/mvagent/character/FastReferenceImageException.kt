/*
 * Exception whose message is the failure reason's name, with the cause kept.
 */
package com.jalderel.ai.feature.create.mvagent.character

internal class FastReferenceImageException(
    val failure: FastReferenceFailureReason,
    cause: Throwable?
) : Exception(failure.name, cause)
