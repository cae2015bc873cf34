package com.jalderel.ai.adapter.payment

import com.jalderel.ai.network.AppError
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingFailure
import com.jalderel.ai.spec.payment.BillingHost
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingOrder
import com.jalderel.ai.spec.payment.BillingOrderStatus
import com.jalderel.ai.spec.payment.BillingPaymentStatus
import com.jalderel.ai.spec.payment.BillingProduct
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingProvider
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.spec.payment.CurrentSubscription
import com.jalderel.ai.spec.payment.SubscriptionOfferEligibility
import com.jalderel.ai.spec.payment.SubscriptionOfferStatus
import com.jalderel.ai.spec.payment.SubscriptionReplacementMode
import com.jalderel.ai.spec.payment.SubscriptionUpgrade
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.ConcurrentHashMap

internal class AppBffBillingCoordinator(
    private val backend: BillingBackend,
    private val playGateway: PlayBillingGateway,
    private val pendingStore: PendingBillingStore,
) : BillingService {
    private val mutablePurchaseState =
        MutableStateFlow<BillingPurchaseState>(BillingPurchaseState.Idle)
    private val pollingJobs = ConcurrentHashMap<String, Job>()

    private var offeringsByProductId: Map<String, BillingOffering> = emptyMap()
    private var activeRecord: PendingBillingRecord? = null
    private var activeUpgrade: ActiveSubscriptionUpgrade? = null
    private var upgradeConfirmationPending = false

    private fun onPollingJobCompleted(
        record: PendingBillingRecord,
        job: Job,
        error: Throwable?,
    ) {
        // The two-argument remove only drops the entry if it still maps to this job, so a finished
        // older job cannot evict a newer job registered later for the same order id.
        pollingJobs.remove(record.orderId, job)
    }

    /**
     * Only network errors and server code "3013" count as retryable here; every other failure ends
     * the confirmation attempt.
     */
    private fun Throwable.shouldRetryUpgradeConfirmation(): Boolean {
        return this is AppError.Network ||
            (this is AppError.Server && code == "3013")
    }

    private suspend fun startSubscriptionUpgrade(
        accountId: String,
        host: BillingHost,
        targetOffering: BillingOffering,
        currentSubscription: CurrentSubscription,
    ): Result<Unit> {
        val currentOfferingSubscription = currentSubscription
        val currentOffering = currentOfferingSubscription
            .productId
            ?.let { productId -> offeringsByProductId[productId] }
        // currentOffering is null when the subscription has no product id or it is not in
        // offeringsByProductId, and evaluate then gets a null current product.
        val status = SubscriptionOfferEligibility.evaluate(
            currentSubscription = currentOfferingSubscription,
            currentProduct = currentOffering?.product,
            selectedProduct = targetOffering.product,
        )
        when (status) {
            SubscriptionOfferStatus.UPGRADE -> Unit
            SubscriptionOfferStatus.CURRENT -> return eligibilityFailure(
                code = "SUBSCRIPTION_CURRENT_PRODUCT",
                message = "This is the current subscription plan",
            )
            SubscriptionOfferStatus.NEW_PURCHASE,
            SubscriptionOfferStatus.UNAVAILABLE,
            -> return eligibilityFailure(
                code = "SUBSCRIPTION_UPGRADE_NOT_ELIGIBLE",
                message = "This subscription cannot be upgraded to the selected plan",
            )
        }
        // Throws if evaluate returned UPGRADE while no offering matched the current subscription's
        // product id.
        val currentProduct = requireNotNull(currentOffering).product
        val restoredPurchases = playGateway
            .queryPurchases(BillingProductType.SUBSCRIPTION)
            .onFailure { throwable ->
                mutablePurchaseState.value = BillingPurchaseState.Failed(
                    throwable.toBillingFailure(BillingFailure.Category.STORE),
                )
            }
            .getOrElse { return Result.failure(it) }
        // Takes the first purchased snapshot that contains the current store product and has a
        // non-blank token, because the token is required to replace that purchase.
        val currentPurchase = restoredPurchases.firstOrNull { snapshot ->
            snapshot.state == PlayPurchaseState.PURCHASED &&
                currentProduct.storeProductId in snapshot.productIds &&
                snapshot.purchaseToken.isNotBlank()
        } ?: return eligibilityFailure(
            code = "CURRENT_PLAY_SUBSCRIPTION_NOT_FOUND",
            message = "The current Google Play subscription could not be found",
            retryable = true,
        )
        // The account id for the upgrade launch is taken from the existing purchase, and a blank
        // value counts as missing.
        val obfuscatedAccountToken = currentPurchase
            .obfuscatedExternalProfileId
            ?.takeIf { it.isNotBlank() }
            ?: return eligibilityFailure(
                code = "CURRENT_PLAY_SUBSCRIPTION_ACCOUNT_ID_MISSING",
                message = "The current Google Play subscription account could not be verified",
            )
        logPurchaseStarted(
            host = host,
            offering = targetOffering,
            isUpgrade = true,
        )
        mutablePurchaseState.value = BillingPurchaseState.CreatingOrder(
            productId = targetOffering.product.productId,
        )
        // Backend errors without a mapped server code are reported under ELIGIBILITY.
        val upgrade = backend.createGoogleSubscriptionUpgrade(
            targetOffering.product.productId,
        ).onFailure { throwable ->
            mutablePurchaseState.value = BillingPurchaseState.Failed(
                throwable.toBillingFailure(BillingFailure.Category.ELIGIBILITY),
            )
        }.getOrElse { return Result.failure(it) }
        // Rejects the upgrade unless the backend chose DEFERRED replacement and its order matches
        // the target offering and is still pending.
        validateSubscriptionUpgrade(upgrade, targetOffering)?.let { failure ->
            mutablePurchaseState.value = BillingPurchaseState.Failed(failure)
            return Result.failure(IllegalStateException(failure.message))
        }

        // Set before launching the store; both failure paths below reset it to null, so it stays
        // set only after Launched.
        activeUpgrade = ActiveSubscriptionUpgrade(
            accountId = accountId,
            upgrade = upgrade,
            offering = targetOffering,
            currentProduct = currentProduct,
            currentPurchase = currentPurchase,
        )
        // Cleared so a confirmation left pending by an earlier upgrade does not carry over to this
        // one.
        upgradeConfirmationPending = false
        mutablePurchaseState.value = BillingPurchaseState.LaunchingStore(
            orderId = upgrade.order.orderId,
        )
        val launchResult = playGateway.launchSubscriptionUpgrade(
            host = host,
            offering = targetOffering,
            obfuscatedAccountId = obfuscatedAccountToken,
            oldProductId = currentProduct.storeProductId,
            oldPurchaseToken = currentPurchase.purchaseToken,
            replacementMode = upgrade.replacementMode,
        ).onFailure { throwable ->
            activeUpgrade = null
            mutablePurchaseState.value = BillingPurchaseState.Failed(
                throwable.toBillingFailure(BillingFailure.Category.STORE),
            )
        }.getOrElse { return Result.failure(it) }
        return when (launchResult) {
            // Success only means the store flow opened. The purchase state stays LaunchingStore
            // and the purchase itself is not confirmed here.
            PlayLaunchResult.Launched -> Result.success(Unit)
            is PlayLaunchResult.Failed -> {
                activeUpgrade = null
                val failure = IllegalStateException(launchResult.message)
                mutablePurchaseState.value = BillingPurchaseState.Failed(
                    failure.toBillingFailure(
                        BillingFailure.Category.STORE,
                        launchResult.responseCode.toString(),
                    ),
                )
                Result.failure(failure)
            }
        }
    }

    /**
     * Server codes map to specific categories, and unknown codes or non-AppError throwables fall
     * back to fallbackCategory. A throwable that is not an AppError is treated as retryable.
     */
    private fun Throwable.toBillingFailure(
        fallbackCategory: BillingFailure.Category = BillingFailure.Category.NETWORK,
        explicitCode: String? = null,
    ): BillingFailure {
        val appError = this as? AppError
        val category = when (appError) {
            is AppError.Auth -> BillingFailure.Category.AUTHENTICATION
            is AppError.Network -> BillingFailure.Category.NETWORK
            is AppError.Server -> when (appError.code) {
                "3008" -> BillingFailure.Category.CATALOG
                "3009" -> BillingFailure.Category.PROOF
                "3010" -> BillingFailure.Category.MISMATCH
                "3013" -> BillingFailure.Category.VERIFICATION
                "3014" -> BillingFailure.Category.ELIGIBILITY
                else -> fallbackCategory
            }
            else -> fallbackCategory
        }
        return BillingFailure(
            category = category,
            code = explicitCode ?: appError?.code,
            message = message ?: "Billing operation failed",
            retryable = appError?.canRetry ?: true,
        )
    }

    private fun String.toProductTypeOrNull(): BillingProductType? {
        // Unknown names give null instead of throwing IllegalArgumentException.
        return runCatching { BillingProductType.valueOf(this) }.getOrNull()
    }

    private fun updateRecord(record: PendingBillingRecord, stage: PendingBillingRecord.Stage) {
        val updatedRecord = record.copy(stage = stage)
        // The record is always persisted; the in-memory activeRecord is replaced only when it
        // tracks the same order.
        pendingStore.save(updatedRecord)
        if (activeRecord?.orderId == record.orderId) {
            activeRecord = updatedRecord
        }
    }

    private fun validateOrder(
        order: BillingOrder,
        offering: BillingOffering,
    ): BillingFailure? {
        val valid =
            order.provider == BillingProvider.GOOGLE &&
                order.productId == offering.product.productId &&
                order.storeProductId == offering.product.storeProductId &&
                order.purchaseType == offering.product.productType &&
                order.credits == offering.product.credits &&
                order.orderStatus == BillingOrderStatus.PENDING &&
                order.paymentStatus == BillingPaymentStatus.PENDING &&
                !order.googleObfuscatedExternalProfileId.isNullOrBlank()
        return if (valid) {
            null
        } else {
            BillingFailure(
                category = BillingFailure.Category.MISMATCH,
                code = "ORDER_SNAPSHOT_MISMATCH",
                message = "Created billing order does not match the selected offering",
                retryable = false,
            )
        }
    }

    private fun validateSubscriptionUpgrade(
        upgrade: SubscriptionUpgrade,
        offering: BillingOffering,
    ): BillingFailure? {
        val order = upgrade.order
        // Unlike validateOrder, the purchase type must be SUBSCRIPTION whatever the offering says,
        // and the replacement mode must be DEFERRED.
        val valid =
            upgrade.replacementMode == SubscriptionReplacementMode.DEFERRED &&
                order.provider == BillingProvider.GOOGLE &&
                order.productId == offering.product.productId &&
                order.storeProductId == offering.product.storeProductId &&
                order.purchaseType == BillingProductType.SUBSCRIPTION &&
                order.credits == offering.product.credits &&
                order.orderStatus == BillingOrderStatus.PENDING &&
                order.paymentStatus == BillingPaymentStatus.PENDING &&
                !order.googleObfuscatedExternalProfileId.isNullOrBlank()
        return if (valid) {
            null
        } else {
            BillingFailure(
                category = BillingFailure.Category.MISMATCH,
                code = "UPGRADE_ORDER_SNAPSHOT_MISMATCH",
                message = "Subscription upgrade does not match the selected offering",
                retryable = false,
            )
        }
    }

    data class ActiveSubscriptionUpgrade(
        val accountId: String,
        val upgrade: SubscriptionUpgrade,
        val offering: BillingOffering,
        val currentProduct: BillingProduct,
        val currentPurchase: PlayPurchaseSnapshot,
    )

}
