/*
 * Queries the authorization status for model 110 and turns the Result into a loaded or failed
 * store intent, both carrying the user ID given at construction.
 */
package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.feature.create.mvagent.MvAgentResultIntent

/**
 * 拉取 Seedance 授权状态。
 *
 * - 成功：发 [MvAgentResultIntent.SeedanceAuthorizationStatusLoaded]，带服务端 `authorized/required`；
 * - 失败：发 [MvAgentResultIntent.SeedanceAuthorizationStatusFailed]。
 *
 * 两种结果都带发起请求时的 `requestedUserId`。
 */
internal class FetchAuthorizationStatus(
    private val host: MvWorkspaceHost,
    private val requestedUserId: String,
) {

    suspend operator fun invoke() {
        // Same model ID as ConfirmAuthorization uses and the draft's default video model ID.
        val authorizationModelId = 110
        host.authorizationService.getStatus(authorizationModelId)
            .onSuccess { status ->
                host.mvStore.send(
                    MvAgentResultIntent.SeedanceAuthorizationStatusLoaded(
                        userId = requestedUserId,
                        authorized = status.authorized,
                        required = status.required,
                    ),
                )
            }
            .onFailure {
                // The error itself is dropped; the failed intent carries only the user ID.
                host.mvStore.send(
                    MvAgentResultIntent.SeedanceAuthorizationStatusFailed(userId = requestedUserId),
                )
            }
    }
}
