package com.jalderel.ai.adapter.payment

import android.util.Log

import com.jalderel.ai.network.AppError
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingFailure
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingPurchase
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.spec.payment.GooglePurchaseProof
import com.jalderel.ai.spec.payment.SubscriptionUpgrade
import com.jalderel.ai.spec.session.SessionService

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

internal class AppBffBillingCoordinator(
    private val backend: BillingBackend,
    private val billingGoods: BillingGoods,
    private val sessionService: SessionService,
    private val sleep: suspend (Long) -> Unit = { delayMs -> delay(delayMs) },
) : BillingService {
    private val mutablePurchaseState = MutableStateFlow<BillingPurchaseState>(BillingPurchaseState.Idle)

    // activeUpgrade and upgradeConfirmationPending are cleared together on every final exit except
    // deferral.
    private var activeUpgrade: ActiveSubscriptionUpgrade? = null
    private var upgradeConfirmationPending = false

    // The proof carries the current purchase and product, not the target offering, which only
    // validates the result.
    private suspend fun confirmSubscriptionUpgrade(active: ActiveSubscriptionUpgrade) {
        val orderId = active.upgrade.order.orderId
        val proof = GooglePurchaseProof(
            purchaseToken = active.currentPurchase.purchaseToken,
            productId = active.currentProduct.storeProductId,
            googleBasePlanId = active.currentProduct.googleBasePlanId,
            googleOfferId = active.currentProduct.googleOfferId,
        )
        // One attempt per retry delay plus a final attempt that defers the confirmation.
        for (attempt in 0..UPGRADE_CONFIRM_RETRY_DELAYS_MS.size) {
            // Checked before every attempt so a confirmation begun for one account is never sent
            // after the session changes; a missing account also fails here.
            if (currentAccountId() != active.accountId) {
                activeUpgrade = null
                upgradeConfirmationPending = false
                mutablePurchaseState.value = BillingPurchaseState.Failed(
                    authenticationError().toBillingFailure(BillingFailure.Category.AUTHENTICATION),
                )
                return
            }
            mutablePurchaseState.value = BillingPurchaseState.Confirming(orderId = orderId)
            backend.confirmGoogleSubscriptionUpgrade(
                orderId = orderId,
                proof = proof,
            ).onSuccess { upgrade ->
                val failure = validateSubscriptionUpgrade(upgrade, active.targetOffering)
                activeUpgrade = null
                upgradeConfirmationPending = false
                mutablePurchaseState.value = if (failure != null) {
                    BillingPurchaseState.Failed(failure)
                } else {
                    BillingPurchaseState.UpgradeScheduled(
                        orderId = upgrade.order.orderId,
                    )
                }
                // onSuccess is inline, so this return leaves the whole function and ends the retry
                // loop.
                return
            }.onFailure { error ->
                if (!error.shouldRetryUpgradeConfirmation()) {
                    activeUpgrade = null
                    upgradeConfirmationPending = false
                    mutablePurchaseState.value = BillingPurchaseState.Failed(
                        error.toBillingFailure(BillingFailure.Category.VERIFICATION),
                    )
                    return
                }
                val delayMs = UPGRADE_CONFIRM_RETRY_DELAYS_MS.getOrNull(attempt)
                if (delayMs == null) {
                    // Logging is wrapped so a throwing Log, as in plain JVM tests, cannot abort
                    // the confirmation.
                    runCatching {
                        val errorCode = (error as? AppError)?.code ?: "UNKNOWN"
                        Log.w(BILLING_DIAG_TAG, "upgrade confirm deferred code=$errorCode")
                    }
                    // Defers rather than fails; unlike every other exit, activeUpgrade and
                    // upgradeConfirmationPending are left set.
                    mutablePurchaseState.value = BillingPurchaseState.AwaitingFulfillment(orderId, true)
                    return
                }
                runCatching {
                    val errorCode = (error as? AppError)?.code ?: "UNKNOWN"
                    Log.w(BILLING_DIAG_TAG, "upgrade confirm retry attempt=${attempt + 1} code=$errorCode delayMs=$delayMs")
                }
                sleep(delayMs)
            }
        }
    }

    private fun currentAccountId(): String? {
        val session = sessionService.currentSession.value
        if (!session.isLoggedIn) {
            runCatching {
                Log.w(BILLING_DIAG_TAG, "account unavailable reason=TOKEN_MISSING")
            }
            return null
        }
        // A blank user id counts as missing and returns null.
        val userId = session.user?.userId?.takeIf { it.isNotBlank() }
        if (userId == null) {
            runCatching {
                Log.w(BILLING_DIAG_TAG, "account unavailable reason=USER_ID_MISSING userPresent=${session.user != null}")
            }
        }
        return userId
    }

    private fun eligibilityFailure(code: String, message: String, retryable: Boolean = false): Result<Nothing> {
        val failure = BillingFailure(
            category = BillingFailure.Category.ELIGIBILITY,
            code = code,
            message = message,
            retryable = retryable,
        )
        mutablePurchaseState.value = BillingPurchaseState.Failed(failure)
        // Sets the Failed state and also returns a failure, so callers see both.
        return Result.failure(IllegalStateException(message))
    }

    data class ActiveSubscriptionUpgrade(
        val upgrade: SubscriptionUpgrade,
        val targetOffering: BillingOffering,
        val accountId: String,
        val currentPurchase: BillingPurchase,
        val currentProduct: BillingOffering,
    )

    private companion object {
        const val BILLING_DIAG_TAG = "BillingDiag"
        /**
         * Empty, so the loop runs once: attempt 0 finds no delay and any retryable failure defers
         * at once. Each added delay allows one more retry.
         */
        val UPGRADE_CONFIRM_RETRY_DELAYS_MS = longArrayOf()
    }
}
