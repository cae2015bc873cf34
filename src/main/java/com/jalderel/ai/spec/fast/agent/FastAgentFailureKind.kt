/*
 * Classifies agent failures as connection, authentication, HTTP or protocol errors.
 */
package com.jalderel.ai.spec.fast.agent

enum class FastAgentFailureKind {
    CONNECTION,
    AUTH,
    HTTP,
    PROTOCOL,
}
