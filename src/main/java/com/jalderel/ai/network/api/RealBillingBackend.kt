package com.jalderel.ai.network.api

import android.util.Log

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.BillingApiClient
import com.jalderel.ai.network.api.dto.BillingConfirmReqDto
import com.jalderel.ai.network.api.dto.BillingCreateOrderReqDto
import com.jalderel.ai.network.api.dto.BillingOrderDto
import com.jalderel.ai.network.api.dto.BillingProductDto
import com.jalderel.ai.network.api.dto.BillingProductsReqDto
import com.jalderel.ai.network.api.dto.BillingRestoreReqDto
import com.jalderel.ai.network.api.dto.BillingSubscriptionUpgradeConfirmReqDto
import com.jalderel.ai.network.api.dto.BillingSubscriptionUpgradeReqDto
import com.jalderel.ai.network.api.dto.CurrentSubscriptionDto
import com.jalderel.ai.network.api.dto.GooglePurchaseProofDto
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingOrder
import com.jalderel.ai.spec.payment.BillingOrderStatus
import com.jalderel.ai.spec.payment.BillingPaymentStatus
import com.jalderel.ai.spec.payment.BillingProduct
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingProvider
import com.jalderel.ai.spec.payment.BillingRestoreResult
import com.jalderel.ai.spec.payment.CurrentSubscription
import com.jalderel.ai.spec.payment.GooglePurchaseProof
import com.jalderel.ai.spec.payment.SubscriptionProvider
import com.jalderel.ai.spec.payment.SubscriptionReplacementMode
import com.jalderel.ai.spec.payment.SubscriptionUpgrade

import java.io.IOException

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

import retrofit2.HttpException

class RealBillingBackend(
    private val api: AppBffBillingApi,
) : BillingBackend {
    /**
     * A null productType is sent as a null field, and the failure log prints it as ALL.
     */
    override suspend fun loadProducts(
        productType: BillingProductType?,
    ): Result<List<BillingProduct>> {
        // Evaluated for diagnostics only; the value is not used.
        runCatching { (productType ?: "ALL").toString() }
        // The transform maps the whole list, so one malformed product, such as a blank
        // storeProductId, fails the entire call with AppError.Unknown instead of dropping just
        // that item.
        return billingRequest(
            request = {
                api.products(
                    BillingProductsReqDto(
                        provider = BillingProvider.GOOGLE.toWire(),
                        productType = productType?.toWire(),
                    ),
                )
            },
            transform = { response -> response.products.map(BillingProductDto::toDomain) },
        ).onSuccess { products ->
            // Evaluated for diagnostics only; the values are not used.
            products.joinToString(prefix = "[", postfix = "]") { product ->
                buildString {
                    append(product.productId)
                    append("{store=")
                    append(product.storeProductId)
                    append(",type=")
                    append(product.productType)
                    append(",basePlan=")
                    append(product.googleBasePlanId)
                    append(",offer=")
                    append(product.googleOfferId)
                    append("}")
                }
            }
            runCatching {
                products.size
                (productType ?: "ALL").toString()
            }
        }.onFailure { throwable ->
            runCatching {
                // runCatching keeps an exception from Log out of onFailure, so the Result returned
                // to the caller stays the original failure.
                Log.e(
                    "BillingDiag",
                    "backend products failed type=${productType ?: "ALL"} " +
                        "error=${throwable.safeBillingDiagnostic()}",
                )
            }
        }
    }

    /**
     * The returned BillingOrder carries the orderId that confirmGooglePurchase takes later.
     */
    override suspend fun createOrder(
        productId: String,
        purchaseType: BillingProductType,
    ): Result<BillingOrder> = billingRequest(
        request = {
            api.createOrder(
                BillingCreateOrderReqDto(
                    productId = productId,
                    provider = BillingProvider.GOOGLE.toWire(),
                    purchaseType = purchaseType.toWire(),
                ),
            )
        },
        transform = { response -> response.order.toDomain() },
    )

    /**
     * The purchase type is fixed to SUBSCRIPTION. An unrecognised provider string in the reply
     * becomes BillingProvider.UNKNOWN rather than failing, unlike order mapping, which rejects
     * UNKNOWN.
     */
    override suspend fun restoreGoogleSubscription(
        proof: GooglePurchaseProof,
    ): Result<BillingRestoreResult> = billingRequest(
        request = {
            api.restore(
                BillingRestoreReqDto(
                    provider = BillingProvider.GOOGLE.toWire(),
                    purchaseType = BillingProductType.SUBSCRIPTION.toWire(),
                    google = proof.toDto(),
                ),
            )
        },
        transform = { response ->
            BillingRestoreResult(
                restored = response.restored,
                provider = response.provider.toBillingProvider(),
            )
        },
    )

    /**
     * Sends the order's identifiers together with the store proof, and returns the order as the
     * server reports it after confirmation.
     */
    override suspend fun confirmGooglePurchase(
        orderId: String,
        productId: String,
        purchaseType: BillingProductType,
        proof: GooglePurchaseProof,
    ): Result<BillingOrder> = billingRequest(
        request = {
            api.confirm(
                BillingConfirmReqDto(
                    orderId = orderId,
                    provider = BillingProvider.GOOGLE.toWire(),
                    productId = productId,
                    purchaseType = purchaseType.toWire(),
                    google = proof.toDto(),
                ),
            )
        },
        transform = { response -> response.order.toDomain() },
    )

    /**
     * toReplacementMode accepts only DEFERRED. Any other mode throws inside the transform, so the
     * call fails as AppError.Unknown even when the order itself maps cleanly.
     */
    override suspend fun createGoogleSubscriptionUpgrade(
        targetProductId: String,
    ): Result<SubscriptionUpgrade> = billingRequest(
        request = {
            api.createSubscriptionUpgrade(
                BillingSubscriptionUpgradeReqDto(
                    targetProductId = targetProductId,
                    provider = BillingProvider.GOOGLE.toWire(),
                ),
            )
        },
        transform = { response ->
            SubscriptionUpgrade(
                order = response.order.toDomain(),
                replacementMode = response.replacementMode.toReplacementMode(),
            )
        },
    )

    /**
     * Uses the same reply mapping as createGoogleSubscriptionUpgrade, so the DEFERRED-only rule
     * applies here too.
     */
    override suspend fun confirmGoogleSubscriptionUpgrade(
        orderId: String,
        proof: GooglePurchaseProof,
    ): Result<SubscriptionUpgrade> = billingRequest(
        request = {
            api.confirmSubscriptionUpgrade(
                BillingSubscriptionUpgradeConfirmReqDto(
                    orderId = orderId,
                    provider = BillingProvider.GOOGLE.toWire(),
                    google = proof.toDto(),
                ),
            )
        },
        transform = { response ->
            SubscriptionUpgrade(
                order = response.order.toDomain(),
                replacementMode = response.replacementMode.toReplacementMode(),
            )
        },
    )

    /**
     * A missing subscription inside a present data object succeeds with null. A missing data
     * object still fails in billingRequest.
     */
    override suspend fun getCurrentSubscription(): Result<CurrentSubscription?> = billingRequest(
        request = { api.getCurrentSubscription() },
        transform = { response ->
            response
                .subscription
                ?.toDomain()
        },
    )

    /**
     * The order goes through the full BillingOrderDto checks, so a blank id or an unknown provider
     * fails the call.
     */
    override suspend fun getOrder(orderId: String): Result<BillingOrder> = billingRequest(
        request = { api.getOrder(orderId) },
        transform = { response ->
            response
                .order
                .toDomain()
        },
    )
}

/**
 * Runs a billing request and maps business, HTTP, network and parsing failures to [AppError].
 */
private inline fun <T, R> billingRequest(
    request: () -> ApiResponse<T>,
    transform: (T) -> R,
): Result<R> = try {
    // billingRequest is inline, so these lambdas can call the suspend API methods. Any exception
    // they raise, including one thrown by toWire, is caught below.
    val response = request()
    if (!response.isSuccess) {
        runCatching { Log.w("BillingDiag", "backend business failure code=${response.code}") }
        // Business code 1001 is handled as an auth failure and notifies BillingApiClient before
        // returning. For example, code 1001 gives AppError.Auth, while code 500 gives
        // AppError.Server("500", ...).
        val error = if (response.code == 1001) {
            BillingApiClient.notifyUnauthorized()
            AppError.Auth("Authentication required")
        } else {
            AppError.Server(response.code.toString(), "Billing request failed")
        }
        Result.failure(error)
    } else {
        // A successful envelope with no data still fails, and the error carries that envelope's
        // code.
        val data = response.data
        if (data == null) {
            Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
        } else {
            // Mapping exceptions raised by transform are not caught here. They leave this branch
            // and reach the generic Exception handler.
            Result.success(transform(data))
        }
    }
} catch (e: AppError) {
    // This catch sits before the Exception catch, so an AppError keeps its own type and is not
    // rewrapped as Unknown.
    Result.failure(e)
} catch (e: IOException) {
    // The exception's own message is dropped, and only a fixed text is returned.
    Result.failure(AppError.Network("Network error"))
} catch (e: HttpException) {
    Result.failure(
        if (e.code() == 401) {
            AppError.Auth()
        } else {
            AppError.Server(e.code().toString(), "Billing request failed")
        },
    )
} catch (e: Exception) {
    // This branch receives the require, check and error failures from mapping, for example
    // "Missing productId". It logs the class name and up to 200 characters of the message.
    runCatching {
        Log.e(
            "BillingDiag",
            "backend response invalid error=${e.javaClass.simpleName}:${e.message.orEmpty().take(200)}",
        )
    }
    Result.failure(AppError.Unknown("Invalid billing response"))
}

/**
 * UNKNOWN throws IllegalStateException. Since toWire is called inside request lambdas,
 * billingRequest turns that throw into AppError.Unknown.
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
 * Reverses BillingProvider.toWire. Unmatched strings fall back to UNKNOWN instead of throwing.
 */
fun String.toBillingProvider(): BillingProvider = when (this) {
    "BILLING_PROVIDER_APPLE" -> BillingProvider.APPLE
    "BILLING_PROVIDER_GOOGLE" -> BillingProvider.GOOGLE
    else -> BillingProvider.UNKNOWN
}

/**
 * Unlike the status parsers, an unmatched type throws, which rejects the whole product or order.
 */
fun String.toProductType(): BillingProductType = when (this) {
    "BILLING_PRODUCT_TYPE_SUBSCRIPTION" -> BillingProductType.SUBSCRIPTION
    "BILLING_PRODUCT_TYPE_CREDIT_TOPUP" -> BillingProductType.CREDIT_TOPUP
    else -> error("Unknown product type")
}

/**
 * Unmatched strings fall back to UNKNOWN, so a status this client does not know still maps the
 * order.
 */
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
 * Accepts both prefixed and bare names. For example, "GOOGLE" and "SUBSCRIPTION_PROVIDER_GOOGLE"
 * both map to GOOGLE.
 */
fun String.toSubscriptionProvider(): SubscriptionProvider = when (this) {
    "SUBSCRIPTION_PROVIDER_INTERNAL", "INTERNAL" -> SubscriptionProvider.INTERNAL
    "SUBSCRIPTION_PROVIDER_STRIPE", "STRIPE" -> SubscriptionProvider.STRIPE
    "SUBSCRIPTION_PROVIDER_GOOGLE", "GOOGLE" -> SubscriptionProvider.GOOGLE
    "SUBSCRIPTION_PROVIDER_APPLE", "APPLE" -> SubscriptionProvider.APPLE
    else -> SubscriptionProvider.UNKNOWN
}

/**
 * Only "DEFERRED" is accepted, and anything else throws.
 */
fun String.toReplacementMode(): SubscriptionReplacementMode = when (this) {
    "DEFERRED" -> SubscriptionReplacementMode.DEFERRED
    else -> error("Unsupported subscription replacement mode")
}

/**
 * credits arrives as a string and must parse as a Long. For example, "100" gives 100, while "" or
 * "1.5" throws "Invalid credits".
 */
fun BillingProductDto.toDomain(): BillingProduct {
    require(productId.isNotBlank()) { "Missing productId" }
    require(storeProductId.isNotBlank()) { "Missing storeProductId" }
    return BillingProduct(
        productId = productId,
        productType = productType.toProductType(),
        storeProductId = storeProductId,
        googleBasePlanId = googleBasePlanId,
        googleOfferId = googleOfferId,
        credits = credits.toLongOrNull() ?: error("Invalid credits"),
        periodUnit = periodUnit,
        periodCount = periodCount,
    )
}

/**
 * Blank productId and storeProductId become null. Missing times become null, but a time that is
 * present must be an integer.
 */
fun CurrentSubscriptionDto.toDomain(): CurrentSubscription =
    CurrentSubscription(
        provider = provider.toSubscriptionProvider(),
        productId = productId?.takeIf { it.isNotBlank() },
        storeProductId = storeProductId?.takeIf { it.isNotBlank() },
        status = status,
        active = active,
        startTimeMs = startTimeMs.toOptionalLong("startTimeMs"),
        expiresTimeMs = expiresTimeMs.toOptionalLong("expiresTimeMs"),
    )

/**
 * Rejects blank identifiers and an unknown provider. credits must be an int64 JSON primitive, read
 * through toRequiredLong.
 */
fun BillingOrderDto.toDomain(): BillingOrder {
    require(orderId.isNotBlank()) { "Missing orderId" }
    require(productId.isNotBlank()) { "Missing productId" }
    require(storeProductId.isNotBlank()) { "Missing storeProductId" }
    val provider = provider.toBillingProvider()
        .also { require(it != BillingProvider.UNKNOWN) { "Unknown billing provider" } }
    return BillingOrder(
        orderId = orderId,
        orderStatus = orderStatus.toOrderStatus(),
        paymentStatus = paymentStatus.toPaymentStatus(),
        productId = productId,
        storeProductId = storeProductId,
        provider = provider,
        purchaseType = purchaseType.toProductType(),
        credits = credits.toRequiredLong("credits"),
        googleObfuscatedExternalProfileId = googleObfuscatedExternalProfileId,
    )
}

/**
 * Copies each proof field one to one into the wire DTO.
 */
internal fun GooglePurchaseProof.toDto(): GooglePurchaseProofDto =
    GooglePurchaseProofDto(
        purchaseToken = purchaseToken,
        storeProductId = storeProductId,
        basePlanId = basePlanId,
        offerId = offerId,
    )

/**
 * Reads the primitive's content, so both 42 and "42" give 42. A Kotlin null or a JSON object fails
 * the first check with "must be int64". JsonNull is a primitive whose content is "null", so it
 * fails the second check with "Invalid".
 */
private fun JsonElement?.toRequiredLong(fieldName: String): Long {
    val primitive = checkNotNull(this as? JsonPrimitive) { "$fieldName must be int64" }
    return checkNotNull(primitive.content.toLongOrNull()) { "Invalid $fieldName" }
}

private fun JsonElement?.toOptionalLong(fieldName: String): Long? {
    // Only a Kotlin null is optional here. A JsonNull instance still reaches the checks below and
    // throws.
    this ?: return null
    val primitive = checkNotNull(this as? JsonPrimitive) { "$fieldName must be int64" }
    return checkNotNull(primitive.content.toLongOrNull()) { "Invalid $fieldName" }
}

/**
 * Used by safeBillingDiagnostic, which cuts each message down to this many characters before it is
 * logged.
 */
private const val MAX_BILLING_DIAGNOSTIC_CHARS = 200

/**
 * For an AppError the output includes its code, and for any other throwable only the class name
 * and the message. In both cases the message is trimmed to MAX_BILLING_DIAGNOSTIC_CHARS.
 */
internal fun Throwable.safeBillingDiagnostic(): String =
    when (this) {
        is AppError -> "${javaClass.simpleName}(code=${code},message=${message.take(MAX_BILLING_DIAGNOSTIC_CHARS)})"
        else -> "${javaClass.simpleName}:${message.orEmpty().take(MAX_BILLING_DIAGNOSTIC_CHARS)}"
    }
