/*
 * Holds the matched offerings together with the issues for products that could not be matched.
 */
package com.jalderel.ai.spec.payment

data class BillingCatalogResult(
    val offerings: List<BillingOffering>,
    val issues: List<BillingCatalogIssue>,
)
