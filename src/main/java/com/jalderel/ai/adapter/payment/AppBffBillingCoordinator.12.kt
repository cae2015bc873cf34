package com.jalderel.ai.adapter.payment

import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingProvider
import com.jalderel.ai.spec.payment.BillingRestoreResult
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.spec.payment.GooglePurchaseProof
import com.jalderel.ai.util.session.ProfileSyncer
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AppBffBillingCoordinator(
    private val backend: BillingBackend,
    private val playGateway: PlayBillingGateway,
    private val sessionRepo: ProfileSyncer,
) : BillingService {

    /**
     * Serializes billing operations so concurrent restores do not overlap.
     */
    private val operationMutex = Mutex()

    override suspend fun restoreSubscription(): Result<BillingRestoreResult> = operationMutex.withLock {
        // 恢复流程只处理“当前账号下仍 PURCHASED 的 Google 订阅”。
        resolveCurrentAccountId() ?: return Result.failure(authenticationError())
        val boundProducts = backend.loadProducts(BillingProductType.SUBSCRIPTION).getOrElse { error ->
            return Result.failure(error)
        }.associateBy { product -> product.storeProductId }
        val restorableTokens = playGateway.queryPurchases(BillingProductType.SUBSCRIPTION).getOrElse { error ->
            return Result.failure(error)
        }.filter { purchase ->
            purchase.state == PlayPurchaseState.PURCHASED && purchase.productIds.any(boundProducts::containsKey)
        }
        var restoredEntitlements = 0
        var lastError: Throwable? = null
        restorableTokens.forEach { purchase ->
            val productId = purchase.productIds.firstOrNull(boundProducts::containsKey) ?: return@forEach
            // The filter above guarantees a bound product id, so getValue cannot throw here.
            val binding = boundProducts.getValue(productId)
            val result = backend.restoreGoogleSubscription(
                GooglePurchaseProof(
                    purchaseToken = purchase.purchaseToken,
                    storeProductId = productId,
                    googleBasePlanId = binding.googleBasePlanId,
                    googleOfferId = binding.googleOfferId,
                ),
            )
            result.exceptionOrNull()?.let { error ->
                lastError = error
            }
            result.getOrNull()?.let { restoreResult ->
                if (restoreResult.provider != BillingProvider.GOOGLE) {
                    // A non-Google provider aborts the whole restore, even after earlier
                    // successes, and the profile is not refreshed.
                    return Result.failure(IllegalStateException("Restore provider mismatch"))
                }
                // A not-restored result adds nothing while the count is zero. Once one restore has
                // counted, every later successful result adds one.
                restoredEntitlements += if (restoredEntitlements == 0 && !restoreResult.restored) 0 else 1
            }
        }
        val error = lastError
        // Only the last error is returned. Earlier ones are dropped.
        if (restoredEntitlements == 0 && restorableTokens.isNotEmpty() && error != null) {
            // 一张订阅都没有恢复成功时，才把失败返回给调用方。
            return Result.failure(error)
        }
        if (restoredEntitlements > 0) {
            // 有恢复成功时，在全部处理完后只刷新一次。
            sessionRepo.refreshProfile()
        }
        Result.success(BillingRestoreResult(restored = restoredEntitlements > 0, provider = BillingProvider.GOOGLE))
    }

}
