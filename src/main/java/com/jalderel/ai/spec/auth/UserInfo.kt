/*
 * Immutable user record: a required id, with name, email and avatar optional.
 */
package com.jalderel.ai.spec.auth

data class UserInfo(
    val userId: String,
    val displayName: String?,
    val email: String?,
    val avatarUrl: String?,
)
