/*
 * Tells why a user was logged out, as carried by UserLoggedOut.
 */
package com.jalderel.ai.spec.event

enum class LogoutReason {
    Active,
    SessionExpired,
}
