/*
 * Lists message author roles: user, assistant, system, plus UNKNOWN.
 */
package com.jalderel.ai.spec.fast.agent

enum class FastMessageRole {
    USER,
    ASSISTANT,
    SYSTEM,
    UNKNOWN,
}
