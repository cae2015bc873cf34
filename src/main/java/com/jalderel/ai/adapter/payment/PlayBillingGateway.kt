/*
 * Declares the contract for the Play billing layer: querying product details, launching purchases
 * or subscription upgrades from a host, reading current purchases by product type, and publishing
 * purchase events as a shared flow. Every suspending operation wraps its outcome in a Result.
 */
package com.jalderel.ai.adapter.payment

import com.jalderel.ai.spec.payment.BillingHost
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingProduct
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.SubscriptionReplacementMode

import kotlinx.coroutines.flow.SharedFlow

interface PlayBillingGateway {
    fun purchaseEvents(): SharedFlow<PlayPurchaseEvent>
    suspend fun queryProducts(
        products: List<BillingProduct>,
    ): Result<PlayProductQueryResult>
    suspend fun launchPurchase(
        host: BillingHost,
        offering: BillingOffering,
        obfuscatedExternalProfileId: String,
    ): Result<PlayLaunchResult>
    /**
     * Besides the new offering, takes the store product id and purchase token of the subscription
     * being replaced, plus the replacement mode to apply.
     */
    suspend fun launchSubscriptionUpgrade(
        host: BillingHost,
        offering: BillingOffering,
        obfuscatedExternalProfileId: String,
        currentStoreProductId: String,
        oldPurchaseToken: String,
        replacementMode: SubscriptionReplacementMode,
    ): Result<PlayLaunchResult>
    suspend fun queryPurchases(productType: BillingProductType): Result<List<PlayPurchaseSnapshot>>
    fun release()
}
