/*
 * Two kinds of product, used by both BillingProduct and BillingOrder.
 */
package com.jalderel.ai.spec.payment

enum class BillingProductType { SUBSCRIPTION, CREDIT_TOPUP }
