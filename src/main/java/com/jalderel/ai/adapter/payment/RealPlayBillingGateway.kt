package com.jalderel.ai.adapter.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.StoreOfferSnapshot
import com.jalderel.ai.spec.payment.StoreProductSnapshot

/**
 * The one-time price fields come only from the first one-time offer. They stay null when there is
 * no such offer, as with subscriptions.
 */
private fun ProductDetails.toSnapshot(productType: BillingProductType): StoreProductSnapshot {
    val priceDetails = oneTimePurchaseOfferDetailsList.orEmpty().firstOrNull()
    return StoreProductSnapshot(
        productId = productId,
        productType = productType,
        title = name,
        description = description,
        formattedPrice = priceDetails?.formattedPrice,
        priceAmountMicros = priceDetails?.priceAmountMicros,
        priceCurrencyCode = priceDetails?.priceCurrencyCode,
        offerToken = priceDetails?.offerToken,
        subscriptionOffers = subscriptionOfferDetails.orEmpty().mapNotNull { offer ->
            val phase = offer.pricingPhases.pricingPhaseList.firstOrNull() ?: return@mapNotNull null
            // Offers without a pricing phase are dropped. The first phase sets the price, so a
            // trial or intro phase, when present, is the price shown.
            StoreOfferSnapshot(
                basePlanId = offer.basePlanId,
                offerId = offer.offerId,
                offerToken = offer.offerToken,
                formattedPrice = phase.formattedPrice,
                priceAmountMicros = phase.priceAmountMicros,
                priceCurrencyCode = phase.priceCurrencyCode,
                billingPeriod = phase.billingPeriod,
            )
        },
    )
}

/**
 * The profile id is null when the purchase has no account identifiers.
 */
private fun Purchase.toSnapshot(): PlayPurchaseSnapshot {
    return mapPlayPurchaseSnapshot(
        productIds = products,
        purchaseToken = purchaseToken,
        purchaseTime = purchaseTime,
        purchaseState = purchaseState,
        obfuscatedExternalProfileId = accountIdentifiers?.obfuscatedProfileId,
    )
}

/**
 * Any code not listed reads "UNKNOWN", so keep the numeric code to tell such codes apart.
 */
private fun Int.billingResponseName(): String =
    when (this) {
        BillingResponseCode.OK -> "OK"
        BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
        BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
        BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
        BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
        BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
        BillingResponseCode.ERROR -> "ERROR"
        BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
        BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
        BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
        BillingResponseCode.NETWORK_ERROR -> "NETWORK_ERROR"
        else -> "UNKNOWN"
    }

/**
 * Only OK produces Updated and carries the purchases. Every other code except USER_CANCELED
 * becomes Failed, and the purchases list is discarded.
 */
fun mapPlayPurchaseEvent(
    responseCode: Int,
    debugMessage: String,
    purchases: List<PlayPurchaseSnapshot>,
): PlayPurchaseEvent =
    when (responseCode) {
        BillingResponseCode.OK -> PlayPurchaseEvent.Updated(purchases)
        BillingResponseCode.USER_CANCELED -> PlayPurchaseEvent.Cancelled
        else -> PlayPurchaseEvent.Failed(responseCode, debugMessage)
    }

/**
 * This takes plain values instead of a Purchase. Any state other than PURCHASED or PENDING maps to
 * UNSPECIFIED.
 */
fun mapPlayPurchaseSnapshot(
    productIds: List<String>,
    purchaseToken: String,
    purchaseTime: Long,
    purchaseState: Int,
    obfuscatedExternalProfileId: String?,
): PlayPurchaseSnapshot =
    PlayPurchaseSnapshot(
        productIds = productIds,
        purchaseToken = purchaseToken,
        purchaseTime = purchaseTime,
        state = when (purchaseState) {
            Purchase.PurchaseState.PURCHASED -> PlayPurchaseState.PURCHASED
            Purchase.PurchaseState.PENDING -> PlayPurchaseState.PENDING
            else -> PlayPurchaseState.UNSPECIFIED
        },
        obfuscatedExternalProfileId = obfuscatedExternalProfileId,
    )

/**
 * Subscriptions are queried as SUBS, and credit top-ups as one-time INAPP products.
 */
private fun BillingProductType.toPlayProductType(): String =
    when (this) {
        BillingProductType.SUBSCRIPTION -> BillingClient.ProductType.SUBS
        BillingProductType.CREDIT_TOPUP -> BillingClient.ProductType.INAPP
    }

// Status codes reported for products that could not be fetched.
private fun Int.unfetchedStatusName(): String =
    when (this) {
        2 -> "INVALID_PRODUCT_ID_FORMAT"
        3 -> "PRODUCT_NOT_FOUND"
        4 -> "NO_ELIGIBLE_OFFER"
        else -> "UNKNOWN"
    }
