/*
 * Pairs a user id with a token; both are required non-null strings.
 */
package com.jalderel.ai.spec.payment

data class FbUserPayload(
    val userId: String,
    val token: String
)
