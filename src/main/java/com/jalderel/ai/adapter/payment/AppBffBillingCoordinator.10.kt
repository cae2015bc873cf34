package com.jalderel.ai.adapter.payment

import com.jalderel.ai.network.AppError
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingFailure
import com.jalderel.ai.spec.payment.BillingHost
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.util.session.ProfileSyncer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AppBffBillingCoordinator(
    private val backend: BillingBackend,
    private val playGateway: PlayBillingGateway,
    private val pendingStore: PendingBillingStore,
    private val sessionRepo: ProfileSyncer,
    private val nowEpochMs: () -> Long
) : BillingService {
    /**
     * Serializes purchase operations so the active-state checks and updates cannot interleave.
     */
    private val operationMutex = Mutex()
    private val mutablePurchaseState = MutableStateFlow<BillingPurchaseState>(BillingPurchaseState.Idle)
    private val benefitSyncsByAccountId = ConcurrentHashMap<String, BenefitSync>()

    private var offeringsByProductId: Map<String, BillingOffering> = emptyMap()
    private var activeRecord: PendingBillingRecord? = null
    private var activeUpgrade: ActiveSubscriptionUpgrade? = null

    /**
     * Creates a backend order for the offering and launches the store purchase for it.
     * Accounts that already hold a subscription are routed to a subscription upgrade instead.
     */
    override suspend fun purchase(
        host: BillingHost,
        offering: BillingOffering
    ): Result<Unit> = operationMutex.withLock {
        val accountId = resolveCurrentAccountId()
            ?: return Result.failure(authenticationError())
        // Only one purchase may be in flight per account. Any in-memory record or upgrade, a
        // running benefit sync, or a persisted pending record for this account blocks a new one,
        // including records left from an earlier session.
        if (activeRecord != null ||
            activeUpgrade != null ||
            benefitSyncsByAccountId.containsKey(accountId) ||
            pendingStore.records(accountId).isNotEmpty()
        ) {
            return Result.failure(IllegalStateException("A billing purchase is already active"))
        }
        // The offering must equal the one cached for its product id, so a stale or unknown
        // offering is rejected before any order is created.
        if (offeringsByProductId[offering.product.productId] != offering) {
            return Result.failure(IllegalArgumentException("Offering is no longer available"))
        }
        if (offering.product.productType == BillingProductType.SUBSCRIPTION) {
            // A fetch failure is reported as an eligibility failure. A null result means no
            // current subscription, so the normal order flow continues.
            backend.getCurrentSubscription()
                .onFailure { error ->
                    mutablePurchaseState.value = BillingPurchaseState.Failed(
                        error.toBillingFailure(BillingFailure.Category.ELIGIBILITY)
                    )
                    return Result.failure(error)
                }
                .getOrThrow()
                ?.let { currentSubscription ->
                    return@withLock startSubscriptionUpgrade(
                        accountId = accountId,
                        host = host,
                        targetOffering = offering,
                        currentSubscription = currentSubscription
                    )
                }
        }

        logPurchaseStarted(host, offering, isUpgrade = false)
        mutablePurchaseState.value = BillingPurchaseState.CreatingOrder(offering.product.productId)
        val order = backend.createOrder(
            offering.product.productId,
            offering.product.productType
        ).getOrElse { error ->
            // Backend error codes that call for fresh offerings or a refreshed session.
            if ((error as? AppError)?.code == "3008") invalidateAndReloadOfferings(offering.product.productType)
            if ((error as? AppError)?.code == "3014") {
                sessionRepo.refreshProfile()
            }
            mutablePurchaseState.value = BillingPurchaseState.Failed(error.toBillingFailure())
            return Result.failure(error)
        }
        validateOrder(order, offering)?.let { failure ->
            mutablePurchaseState.value = BillingPurchaseState.Failed(failure)
            return Result.failure(IllegalStateException(failure.message))
        }

        val record = PendingBillingRecord(
            accountId = accountId,
            orderId = order.orderId,
            productId = order.productId,
            storeProductId = order.storeProductId,
            purchaseType = order.purchaseType.name,
            basePlanId = offering.selectedOffer?.basePlanId,
            offerId = offering.selectedOffer?.offerId,
            obfuscatedProfileId = requireNotNull(order.googleObfuscatedExternalProfileId),
            createdAtEpochMs = nowEpochMs(),
            stage = PendingBillingRecord.Stage.ORDER_CREATED
        )
        // The record is saved and made active before the store launch, so the checks above block
        // further purchases while the store flow runs.
        pendingStore.save(record)
        activeRecord = record
        mutablePurchaseState.value = BillingPurchaseState.LaunchingStore(order.orderId)

        playGateway.launchPurchase(
            host = host,
            offering = offering,
            orderId = record.obfuscatedProfileId
        ).onFailure { error ->
            clearUnlaunched(record)
            mutablePurchaseState.value = BillingPurchaseState.Failed(
                error.toBillingFailure(BillingFailure.Category.STORE)
            )
            return Result.failure(error)
        }.getOrThrow()
            .also { launchResult ->
                when (launchResult) {
                    // After a successful launch the record stays active and only its stage
                    // advances.
                    PlayLaunchResult.Launched -> updateRecord(record, PendingBillingRecord.Stage.STORE_LAUNCHED)
                    is PlayLaunchResult.Failed -> {
                        clearUnlaunched(record)
                        val error = IllegalStateException(launchResult.message)
                        mutablePurchaseState.value = BillingPurchaseState.Failed(
                            error.toBillingFailure(
                                BillingFailure.Category.STORE,
                                explicitCode = launchResult.responseCode.toString()
                            )
                        )
                        return Result.failure(error)
                    }
                }
            }
        return Result.success(Unit)
    }
}
