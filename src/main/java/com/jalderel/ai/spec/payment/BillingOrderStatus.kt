/*
 * Six states a billing order can record, apart from its payment state.
 */
package com.jalderel.ai.spec.payment

enum class BillingOrderStatus { PENDING, FULFILLED, FAILED, CANCELED, REQUIRES_REVIEW, UNKNOWN }
