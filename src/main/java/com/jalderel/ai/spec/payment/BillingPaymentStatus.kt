/*
 * Eight payment states for an order, including partial and full refunds.
 */
package com.jalderel.ai.spec.payment

enum class BillingPaymentStatus { PENDING, PAID, PARTIALLY_REFUNDED, REFUNDED, FAILED, REVERSED, REQUIRES_REVIEW, UNKNOWN }
