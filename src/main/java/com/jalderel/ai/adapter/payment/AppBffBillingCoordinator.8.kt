package com.jalderel.ai.adapter.payment

import android.util.Log
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingCatalogMatcher
import com.jalderel.ai.spec.payment.BillingFailure
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.BillingService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Every operation runs under operationMutex, so loads and subscription reads never interleave with
 * other operations holding the same mutex.
 */
class AppBffBillingCoordinator(
    private val backend: BillingBackend,
    private val playGateway: PlayBillingGateway,
    private val operationMutex: Mutex,
    private val mutablePurchaseState: MutableStateFlow<BillingPurchaseState>,
) : BillingService {
    private var offeringsByProductId: Map<String, BillingOffering> = emptyMap()

    override val purchaseState: StateFlow<BillingPurchaseState> = mutablePurchaseState

    /**
     * The account id is only checked for presence; without one, the backend is never called.
     */
    override suspend fun getCurrentSubscription(): Result<App2BffSubscription> = operationMutex.withLock {
        resolveCurrentAccountId()
            ?: return@withLock Result.failure(authenticationError())
        backend.getCurrentSubscription()
    }

    override suspend fun loadOfferings(productType: BillingProductType?): Result<List<BillingOffering>> = operationMutex.withLock {
        val expectedAccountId = resolveCurrentAccountId()
        // A null productType appears as ALL in the logs.
        val typeLabel = productType ?: "ALL"
        if (expectedAccountId == null) {
            // Diagnostic logging must never break the billing flow.
            runCatching {
                Log.w(
                    "BillingDiag",
                    "catalog load blocked reason=NOT_AUTHENTICATED type=$typeLabel",
                )
            }
            return@withLock Result.failure(authenticationError())
        }
        // Set only after the account check, so an unauthenticated call leaves the published state
        // unchanged.
        mutablePurchaseState.value = BillingPurchaseState.LoadingProducts
        val products = backend.loadProducts(productType).getOrElse { error ->
            runCatching {
                Log.e("BillingDiag", "catalog backend failed type=$typeLabel error=${error.safeDiagnostic()}")
            }
            mutablePurchaseState.value = BillingPurchaseState.Failed(
                error.toBillingFailure(BillingFailure.Category.CATALOG)
            )
            return@withLock Result.failure(error)
        }
        val stores = playGateway.queryProducts(products).getOrElse { error ->
            runCatching {
                Log.e("BillingDiag", "catalog store failed type=$typeLabel error=${error.safeDiagnostic()}")
            }
            mutablePurchaseState.value = BillingPurchaseState.Failed(
                error.toBillingFailure(BillingFailure.Category.STORE)
            )
            return@withLock Result.failure(error)
        }
        val match = BillingCatalogMatcher.match(products, stores.products)
        // Match issues are logged but never fail the load; the offerings that did match are still
        // published and returned.
        if (match.issues.isNotEmpty()) {
            runCatching {
                val issues = match.issues.joinToString(prefix = "[", postfix = "]") { it.describeCatalogIssue() }
                Log.w("BillingDiag", "catalog match issues=$issues")
            }
        }
        // Replaced only after a full successful load, so a failed load keeps the previous map. If
        // two offerings share a productId, the last one wins.
        offeringsByProductId = match.offerings.associateBy { it.product.productId }
        mutablePurchaseState.value = BillingPurchaseState.Ready(match.offerings)
        Result.success(match.offerings)
    }
}
