/*
 * Sources a subscription can come from; upgrades need GOOGLE.
 */
package com.jalderel.ai.spec.payment

enum class SubscriptionProvider {
    STRIPE,
    APPLE,
    GOOGLE,
    INTERNAL,
    UNKNOWN
}
