/*
 * Derives subscription-period flags from a BillingProduct, where a null periodCount counts as a
 * single period and period units compare case-insensitively.
 */
package com.jalderel.ai.spec.payment

val BillingProduct.isMonthlySubscription: Boolean
    get() = productType == BillingProductType.SUBSCRIPTION &&
        periodUnit.equals("MONTH", ignoreCase = true) &&
        (periodCount == null || periodCount == 1)

/**
 * Unlike isMonthlySubscription this also accepts weekly plans, so WEEK with count 1 gives true
 * while MONTH with count 3 gives false.
 */
val BillingProduct.isSupportedUpgradeSourceSubscription: Boolean
    get() = productType == BillingProductType.SUBSCRIPTION &&
        (periodCount == null || periodCount == 1) &&
        (periodUnit.equals("WEEK", ignoreCase = true) || periodUnit.equals("MONTH", ignoreCase = true))
