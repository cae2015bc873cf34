/*
 * Runs a subscription restore and folds its Result into a single intent for the store, so callers
 * never receive the exception itself.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.R
import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.payment.BillingRestoreResult

/**
 * 恢復購買 — 成功時以 [BillingRestoreResult.restored] 回報，失敗時轉為 [SubResultIntent.Failed]，
 * 例外沒有訊息則改用預設文字。
 */
internal class RestoreCommandLambda(
    private val activity: SubscriptionActivity,
) : suspend (Command) -> SubResultIntent {
    /**
     * For example, a failure whose exception message is null yields Failed with the
     * subscription_restore_failed string, while a success with restored false still yields
     * RestoreResult, not Failed.
     */
    override suspend fun invoke(command: Command): SubResultIntent =
        activity.billingService.restoreSubscription()
            .map { result: BillingRestoreResult -> result.restored }
            .fold(
                onSuccess = { restored: Boolean -> SubResultIntent.RestoreResult(restored = restored) },
                onFailure = { cause: Throwable ->
                    SubResultIntent.Failed(
                        error = cause.message
                            ?: activity.getString(R.string.subscription_restore_failed),
                    )
                },
            )
}
