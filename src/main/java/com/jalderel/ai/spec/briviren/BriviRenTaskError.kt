/*
 * Lets a task failure be both stored on a task and thrown as an Exception.
 */
package com.jalderel.ai.spec.briviren

data class BriviRenTaskError(
    val code: String?,
    override val message: String,
    val retryable: Boolean,
    val creditsRefunded: Boolean,
    val action: String? = null,
    val httpStatus: Int? = null
) : Exception(message)
