/*
 * Resolves a subscription product id to its plan tier from a fixed in-code table, and unknown ids
 * give null.
 */
package com.jalderel.ai.adapter.payment

import com.jalderel.ai.spec.payment.BillingPlanTier
import com.jalderel.ai.spec.payment.BillingPresentationCatalog

/**
 * 结算 outcome 展示层字典：`productId -> BillingPlanTier`。
 *
 * 缺失条目返回 null。
 */
class ConfiguredBillingPresentationCatalog : BillingPresentationCatalog {
    private val subscriptionTiers: Map<String, BillingPlanTier> = mapOf(
        "ai_basic_weekly_1990" to BillingPlanTier.BASIC,
        "ai_pro_monthly_10000" to BillingPlanTier.PRO,
        "ai_ultimate_monthly_19000" to BillingPlanTier.ULTIMATE,
        "ai_creator_monthly_95000" to BillingPlanTier.CREATOR,
    )

    /**
     * Lookup is an exact, case-sensitive string match, so a new product needs its own entry in
     * subscriptionTiers.
     */
    override fun tierFor(productId: String): BillingPlanTier? = subscriptionTiers[productId]
}
