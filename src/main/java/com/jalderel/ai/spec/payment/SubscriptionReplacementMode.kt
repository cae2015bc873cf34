/*
 * How a subscription replacement applies; deferred is the only choice.
 */
package com.jalderel.ai.spec.payment

enum class SubscriptionReplacementMode {
    DEFERRED
}
