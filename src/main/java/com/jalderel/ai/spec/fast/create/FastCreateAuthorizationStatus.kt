/*
 * Holds an authorization status, where isSatisfied is true when authorization is not required or
 * is already granted.
 */
package com.jalderel.ai.spec.fast.create

data class FastCreateAuthorizationStatus(
    val authText: String,
    val authVersion: String,
    val authorized: Boolean,
    val required: Boolean,
    val scene: String,
) {
    val isSatisfied: Boolean
        get() = !required || authorized
}
