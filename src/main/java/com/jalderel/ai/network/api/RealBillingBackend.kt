package com.jalderel.ai.network.api

import android.util.Log

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.BillingApiClient
import com.jalderel.ai.network.api.dto.BillingConfirmReqDto
import com.jalderel.ai.network.api.dto.BillingCreateOrderReqDto
import com.jalderel.ai.network.api.dto.BillingProductDto
import com.jalderel.ai.network.api.dto.BillingProductsReqDto
import com.jalderel.ai.network.api.dto.BillingRestoreReqDto
import com.jalderel.ai.network.api.dto.BillingSubscriptionUpgradeConfirmReqDto
import com.jalderel.ai.network.api.dto.BillingSubscriptionUpgradeReqDto
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingOrder
import com.jalderel.ai.spec.payment.BillingProduct
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingProvider
import com.jalderel.ai.spec.payment.BillingRestoreResult
import com.jalderel.ai.spec.payment.CurrentSubscription
import com.jalderel.ai.spec.payment.GooglePurchaseProof
import com.jalderel.ai.spec.payment.SubscriptionUpgrade

import java.io.IOException

import retrofit2.HttpException

class RealBillingBackend(
    private val api: AppBffBillingApi,
) : BillingBackend {
    /**
     * Every request in this class names GOOGLE as the provider.
     */
    override suspend fun loadProducts(
        productType: BillingProductType?,
    ): Result<List<BillingProduct>> {
        // Evaluated for diagnostics only; the value is not used.
        runCatching { (productType ?: "ALL").toString() }
        // A null productType is sent as null and logged as ALL.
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
                Log.e(
                    "BillingDiag",
                    "backend products failed type=${productType ?: "ALL"} " +
                        "error=${safeBillingDiagnostic(throwable)}",
                )
            }
        }
    }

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
     * Restore always asks for a subscription restore, whatever product the proof came from.
     */
    override suspend fun restoreGoogleSubscription(
        proof: GooglePurchaseProof,
    ): Result<BillingRestoreResult> = billingRequest(
        request = {
            api.restore(
                BillingRestoreReqDto(
                    provider = BillingProvider.GOOGLE.toWire(),
                    productType = BillingProductType.SUBSCRIPTION.toWire(),
                    purchase = proof.toDto(),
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
                    purchase = proof.toDto(),
                ),
            )
        },
        transform = { response -> response.order.toDomain() },
    )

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

    override suspend fun confirmGoogleSubscriptionUpgrade(
        orderId: String,
        proof: GooglePurchaseProof,
    ): Result<SubscriptionUpgrade> = billingRequest(
        request = {
            api.confirmSubscriptionUpgrade(
                BillingSubscriptionUpgradeConfirmReqDto(
                    orderId = orderId,
                    provider = BillingProvider.GOOGLE.toWire(),
                    purchase = proof.toDto(),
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
     * A null subscription in a successful response gives a successful null result, not a failure.
     */
    override suspend fun getCurrentSubscription(): Result<CurrentSubscription?> = billingRequest(
        request = { api.getCurrentSubscription() },
        transform = { response ->
            response
                .subscription
                ?.toDomain()
        },
    )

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
    // request runs inside this try, so a throw from the call or from transform below is mapped to
    // an AppError rather than escaping.
    val response = request()
    if (!response.isSuccess) {
        runCatching { Log.w("BillingDiag", "backend business failure code=${response.code}") }
        // Business code 1001 is treated as an authentication failure and also calls
        // notifyUnauthorized; every other non-success code becomes a Server error carrying that
        // code.
        val error = if (response.code == 1001) {
            BillingApiClient.notifyUnauthorized()
            AppError.Auth("Authentication required")
        } else {
            AppError.Server(response.code.toString(), "Billing request failed")
        }
        Result.failure(error)
    } else {
        val data = response.data
        // A success response without data is a failure here. A nullable field inside data, such as
        // subscription in getCurrentSubscription, can still be a success.
        if (data == null) {
            Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
        } else {
            Result.success(transform(data))
        }
    }
} catch (e: AppError) {
    Result.failure(e)
} catch (e: IOException) {
    Result.failure(AppError.Network("Network error"))
} catch (e: HttpException) {
    // HTTP 401 maps to Auth, but unlike business code 1001 it does not call notifyUnauthorized.
    Result.failure(
        if (e.code() == 401) {
            AppError.Auth()
        } else {
            AppError.Server(e.code().toString(), "Billing request failed")
        },
    )
} catch (e: Exception) {
    // Logging is wrapped so a failing Log call cannot replace the billing result with an
    // exception.
    runCatching {
        Log.e(
            "BillingDiag",
            "backend response invalid error=${e.javaClass.simpleName}:${e.message.orEmpty().take(200)}",
        )
    }
    Result.failure(AppError.Unknown("Invalid billing response"))
}
