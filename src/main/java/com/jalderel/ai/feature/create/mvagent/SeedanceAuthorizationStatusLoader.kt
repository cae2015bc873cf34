/*
 * Fetches the authorization status from the create-authorization service and posts it to the
 * activity's MVI store with the requested user id. On success it passes the authorized and
 * required fields; on any failure it sends only a status-failed intent.
 */
package com.jalderel.ai.feature.create.mvagent

internal class SeedanceAuthorizationStatusLoader(
    private val activity: MvAgentActivity,
    private val requestedUserId: String
)  {

    suspend operator fun invoke() {
        activity.createAuthorizationService.value.getStatus(110).fold(
            onSuccess = { status ->
                activity.mviStore().send(
                    MvAgentResultIntent.SeedanceAuthorizationStatusLoaded(
                        userId = requestedUserId,
                        authorized = status.authorized,
                        required = status.required
                    )
                )
            },
            onFailure = {
                activity.mviStore().send(MvAgentResultIntent.SeedanceAuthorizationStatusFailed(requestedUserId))
            }
        )
    }
}
