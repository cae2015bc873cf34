package com.jalderel.ai.network.api

import android.util.Log
import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.BillingApiClient
import com.jalderel.ai.network.api.dto.BillingOrderDto
import com.jalderel.ai.network.api.dto.BillingProductDto
import com.jalderel.ai.network.api.dto.CurrentSubscriptionDto
import com.jalderel.ai.network.api.dto.GooglePurchaseProofDto
import com.jalderel.ai.spec.payment.BillingOrder
import com.jalderel.ai.spec.payment.BillingOrderStatus
import com.jalderel.ai.spec.payment.BillingPaymentStatus
import com.jalderel.ai.spec.payment.BillingProduct
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingProvider
import com.jalderel.ai.spec.payment.CurrentSubscription
import com.jalderel.ai.spec.payment.GooglePurchaseProof
import com.jalderel.ai.spec.payment.SubscriptionProvider
import com.jalderel.ai.spec.payment.SubscriptionReplacementMode
import java.io.IOException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import retrofit2.HttpException

/**
 * Log tag shared by every billing diagnostic in this file.
 */
private const val BILLING_DIAG_TAG = "BillingDiag"

/**
 * UNKNOWN has no wire value and throws IllegalStateException, so callers must rule it out before
 * sending a provider.
 */
fun BillingProvider.toWire(): String = when (this) {
    BillingProvider.APPLE -> "BILLING_PROVIDER_APPLE"
    BillingProvider.GOOGLE -> "BILLING_PROVIDER_GOOGLE"
    BillingProvider.UNKNOWN -> error("Unknown provider cannot be sent")
}

fun BillingProductType.toWire(): String = when (this) {
    BillingProductType.SUBSCRIPTION -> "BILLING_PRODUCT_TYPE_SUBSCRIPTION"
    BillingProductType.CREDIT_TOPUP -> "BILLING_PRODUCT_TYPE_CREDIT_TOPUP"
}

/**
 * Unrecognised provider strings become UNKNOWN instead of throwing; order mapping rejects UNKNOWN
 * afterwards.
 */
fun String.toBillingProvider(): BillingProvider = when (this) {
    "BILLING_PROVIDER_APPLE" -> BillingProvider.APPLE
    "BILLING_PROVIDER_GOOGLE" -> BillingProvider.GOOGLE
    else -> BillingProvider.UNKNOWN
}

/**
 * Unlike the provider and status mappers, an unknown product type throws, which fails the whole
 * mapping.
 */
fun String.toProductType(): BillingProductType = when (this) {
    "BILLING_PRODUCT_TYPE_SUBSCRIPTION" -> BillingProductType.SUBSCRIPTION
    "BILLING_PRODUCT_TYPE_CREDIT_TOPUP" -> BillingProductType.CREDIT_TOPUP
    else -> error("Unknown product type")
}

fun String.toOrderStatus(): BillingOrderStatus = when (this) {
    "BILLING_ORDER_STATUS_PENDING" -> BillingOrderStatus.PENDING
    "BILLING_ORDER_STATUS_FULFILLED" -> BillingOrderStatus.FULFILLED
    "BILLING_ORDER_STATUS_FAILED" -> BillingOrderStatus.FAILED
    "BILLING_ORDER_STATUS_CANCELED" -> BillingOrderStatus.CANCELED
    "BILLING_ORDER_STATUS_REQUIRES_REVIEW" -> BillingOrderStatus.REQUIRES_REVIEW
    else -> BillingOrderStatus.UNKNOWN
}

fun String.toPaymentStatus(): BillingPaymentStatus = when (this) {
    "BILLING_PAYMENT_STATUS_PAID" -> BillingPaymentStatus.PAID
    "BILLING_PAYMENT_STATUS_PENDING" -> BillingPaymentStatus.PENDING
    "BILLING_PAYMENT_STATUS_FAILED" -> BillingPaymentStatus.FAILED
    "BILLING_PAYMENT_STATUS_REFUNDED" -> BillingPaymentStatus.REFUNDED
    "BILLING_PAYMENT_STATUS_REVERSED" -> BillingPaymentStatus.REVERSED
    "BILLING_PAYMENT_STATUS_REQUIRES_REVIEW" -> BillingPaymentStatus.REQUIRES_REVIEW
    "BILLING_PAYMENT_STATUS_PARTIALLY_REFUNDED" -> BillingPaymentStatus.PARTIALLY_REFUNDED
    else -> BillingPaymentStatus.UNKNOWN
}

/**
 * Accepts both the prefixed wire form and the bare name, so "GOOGLE" and
 * "SUBSCRIPTION_PROVIDER_GOOGLE" both give GOOGLE.
 */
fun String.toSubscriptionProvider(): SubscriptionProvider = when (this) {
    "SUBSCRIPTION_PROVIDER_INTERNAL", "INTERNAL" -> SubscriptionProvider.INTERNAL
    "SUBSCRIPTION_PROVIDER_STRIPE", "STRIPE" -> SubscriptionProvider.STRIPE
    "SUBSCRIPTION_PROVIDER_GOOGLE", "GOOGLE" -> SubscriptionProvider.GOOGLE
    "SUBSCRIPTION_PROVIDER_APPLE", "APPLE" -> SubscriptionProvider.APPLE
    else -> SubscriptionProvider.UNKNOWN
}

/**
 * DEFERRED is the only accepted mode; any other value throws.
 */
fun String.toReplacementMode(): SubscriptionReplacementMode = when (this) {
    "DEFERRED" -> SubscriptionReplacementMode.DEFERRED
    else -> error("Unsupported subscription replacement mode")
}

/**
 * Blank ids or credits that are not a whole number throw. For example, "500" gives 500, while
 * "5.0" or "" fails.
 */
fun BillingProductDto.toDomain(): BillingProduct {
    require(productId.isNotBlank()) { "Missing productId" }
    require(storeProductId.isNotBlank()) { "Missing storeProductId" }
    return BillingProduct(
        productId = productId,
        type = productType.toProductType(),
        storeProductId = storeProductId,
        googleBasePlanId = googleBasePlanId,
        googleOfferId = googleOfferId,
        credits = credits.toLongOrNull() ?: error("Invalid credits"),
        periodUnit = periodUnit,
        periodCount = periodCount,
    )
}

/**
 * Blank ids become null. A timestamp that is absent is null, but a present one that is not an
 * integer throws.
 */
fun CurrentSubscriptionDto.toDomain(): CurrentSubscription =
    CurrentSubscription(
        provider = provider.toSubscriptionProvider(),
        productId = productId?.takeIf { it.isNotBlank() },
        storeProductId = storeProductId?.takeIf { it.isNotBlank() },
        status = status,
        isActive = active,
        startTimeMs = startTimeMs.toOptionalLong("startTimeMs"),
        expiresTimeMs = expiresTimeMs.toOptionalLong("expiresTimeMs"),
    )

fun BillingOrderDto.toDomain(): BillingOrder {
    require(orderId.isNotBlank()) { "Missing orderId" }
    require(productId.isNotBlank()) { "Missing productId" }
    require(storeProductId.isNotBlank()) { "Missing storeProductId" }
    // An order whose provider maps to UNKNOWN is rejected rather than carried into the domain
    // model.
    val provider = provider.toBillingProvider()
        .also { require(it != BillingProvider.UNKNOWN) { "Unknown billing provider" } }
    return BillingOrder(
        orderId = orderId,
        orderStatus = orderStatus.toOrderStatus(),
        paymentStatus = paymentStatus.toPaymentStatus(),
        productId = productId,
        storeProductId = storeProductId,
        provider = provider,
        productType = purchaseType.toProductType(),
        credits = credits.toRequiredLong("credits"),
        googleObfuscatedExternalProfileId = googleObfuscatedExternalProfileId,
    )
}

internal fun GooglePurchaseProof.toDto(): GooglePurchaseProofDto =
    GooglePurchaseProofDto(
        purchaseToken = purchaseToken,
        storeProductId = storeProductId,
        basePlanId = basePlanId,
        offerId = offerId,
    )

/**
 * Both a JSON number and a quoted numeric string parse, because primitive content is unquoted: 123
 * and "123" both give 123L.
 */
private fun JsonElement?.toRequiredLong(fieldName: String): Long {
    val primitive = checkNotNull(this as? JsonPrimitive) { "$fieldName must be int64" }
    return checkNotNull(primitive.content.toLongOrNull()) { "Invalid $fieldName" }
}

/**
 * Only a missing element yields null; any element that is present must hold an integer or this
 * throws.
 */
private fun JsonElement?.toOptionalLong(fieldName: String): Long? {
    this ?: return null
    val primitive = checkNotNull(this as? JsonPrimitive) { "$fieldName must be int64" }
    return checkNotNull(primitive.content.toLongOrNull()) { "Invalid $fieldName" }
}

/** Runs a billing request and maps its payload, turning every failure into an [AppError] result. */
private suspend fun <T, R> call(map: (T) -> R, request: suspend () -> ApiResponse<T>): Result<R> = try {
    val response = request()
    if (!response.isSuccess) {
        logSafely { Log.w(BILLING_DIAG_TAG, "backend business failure code=${response.code}") }
        // Code 1001 means the session is no longer authorized.
        val error = if (response.code == 1001) {
            // Notifies the client-wide unauthorized handler as well as returning an Auth failure
            // to this caller.
            BillingApiClient.notifyUnauthorized()
            AppError.Auth("Authentication required")
        } else {
            AppError.Server(response.code.toString(), "Billing request failed")
        }
        Result.failure(error)
    } else {
        // A successful envelope with null data is still a failure, so map never receives null.
        response.data?.let { Result.success(map(it)) }
            ?: Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
    }
} catch (error: AppError) {
    Result.failure(error)
} catch (_: IOException) {
    Result.failure(AppError.Network("Network error"))
} catch (error: HttpException) {
    // Transport-level 401 maps to Auth but, unlike code 1001, does not call notifyUnauthorized.
    Result.failure(if (error.code() == 401) AppError.Auth() else AppError.Server(error.code().toString(), "Billing request failed"))
} catch (error: Exception) {
    // Only the exception class and the first 200 message characters are logged, never the payload.
    logSafely {
        Log.e(
            BILLING_DIAG_TAG,
            "backend response invalid error=${error.javaClass.simpleName}:${error.message.orEmpty().take(MAX_BILLING_DIAGNOSTIC_CHARS)}",
        )
    }
    Result.failure(AppError.Unknown("Invalid billing response"))
}

/**
 * A throwing logger is ignored so it can never replace the Result being returned.
 */
private fun logSafely(block: () -> Unit) {
    runCatching(block)
}

private const val MAX_BILLING_DIAGNOSTIC_CHARS = 200

/**
 * Builds a bounded one-line description of a failure for logs; messages are cut to
 * MAX_BILLING_DIAGNOSTIC_CHARS.
 */
internal fun Throwable.safeBillingDiagnostic(): String =
    when (this) {
        is AppError -> "${javaClass.simpleName}(code=${code},message=${message.take(MAX_BILLING_DIAGNOSTIC_CHARS)})"
        else -> "${javaClass.simpleName}:${message.orEmpty().take(MAX_BILLING_DIAGNOSTIC_CHARS)}"
    }
