/*
 * Asks the create-authorization service to confirm authorization and posts the outcome to the
 * activity's MVI store. The result intent carries the requested user id. On failure it uses the
 * error's message, or a localized fallback string when the message is null.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.R

internal class SeedanceAuthorizationConfirmer(
    private val activity: MvAgentActivity,
    private val requestedUserId: String
)  {

    suspend operator fun invoke() {
        activity.createAuthorizationService.value.confirm(
            110,
            "AiAgent"
        ).fold(
            onSuccess = { confirmed ->
                activity.mviStore().send(
                    MvAgentResultIntent.SeedanceAuthorizationConfirmed(requestedUserId, confirmed)
                )
            },
            onFailure = { error ->
                activity.mviStore().send(
                    MvAgentResultIntent.SeedanceAuthorizationConfirmFailed(
                        requestedUserId,
                        error.message ?: activity.getString(R.string.mv_seedance_authorization_confirm_failed)
                    )
                )
            }
        )
    }
}
