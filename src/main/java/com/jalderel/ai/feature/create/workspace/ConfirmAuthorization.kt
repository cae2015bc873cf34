/*
 * Sends an authorization confirmation for model 110 through the host's authorization service and
 * reports the outcome back into the MV store as a result intent tagged with the user ID captured
 * at construction.
 */
package com.jalderel.ai.feature.create.workspace

import android.content.Context
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mvagent.MvAgentResultIntent

/**
 * 发起 Seedance 授权确认。
 *
 * - 成功：发 [MvAgentResultIntent.SeedanceAuthorizationConfirmed]。
 * - 失败：发 [MvAgentResultIntent.SeedanceAuthorizationConfirmFailed]。
 *
 * 错误文案 fallback：异常 message 为空 → 用本地字符串
 * `mv_seedance_authorization_confirm_failed`。
 */
internal class ConfirmAuthorization(
    private val host: MvWorkspaceHost,
    private val requestedUserId: String,
    private val context: Context,
) {

    /**
     * Suspends until the service returns its Result; nothing is returned, and the outcome only
     * reaches callers as a store intent.
     */
    suspend operator fun invoke() {
        val authorizationModelId = 110
        // The source tag is fixed, so every confirmation sent from this class reports the same
        // origin.
        host.authorizationService.confirm(
            modelId = authorizationModelId,
            source = "AiAgent",
        )
            .onSuccess { confirmed ->
                host.mvStore.send(
                    MvAgentResultIntent.SeedanceAuthorizationConfirmed(
                        userId = requestedUserId,
                        confirmed = confirmed,
                    ),
                )
            }
            .onFailure { error ->
                host.mvStore.send(
                    MvAgentResultIntent.SeedanceAuthorizationConfirmFailed(
                        userId = requestedUserId,
                        error = error.message
                            ?: context.getString(R.string.mv_seedance_authorization_confirm_failed),
                    ),
                )
            }
    }
}
