/*
 * Four plan tiers; declaration order fixes each constant's ordinal and comparison.
 */
package com.jalderel.ai.spec.payment

enum class BillingPlanTier { CREATOR, ULTIMATE, PRO, BASIC }
