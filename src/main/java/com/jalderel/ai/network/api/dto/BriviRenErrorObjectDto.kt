/*
 * Describes an error payload as a serializable data class whose fields are all optional.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so keys missing from the input decode as null instead of
 * failing.
 */
@Serializable
data class BriviRenErrorObjectDto(
    val code: String? = null,
    val action: String? = null,
    val message: String? = null,
    val detail: String? = null,
    val stage: String? = null,
    val retryable: Boolean? = null,
    val creditsRefunded: Boolean? = null,
)
