/*
 * Defines a closed set of application events as data classes holding the ids and values that
 * describe what happened, so a when over AppEvent can be exhaustive without an else branch.
 */
package com.jalderel.ai.spec.event

import com.jalderel.ai.spec.ai.CreateType

sealed class AppEvent {
    data class UserLoggedIn(val userId: String) : AppEvent()
    /**
     * Without an explicit reason, a logout defaults to SessionExpired.
     */
    data class UserLoggedOut(val reason: LogoutReason = LogoutReason.SessionExpired) : AppEvent()
    data class FeatureRegistered(val featureId: String) : AppEvent()
    data class FeatureUnregistered(val featureId: String) : AppEvent()
    data class SubscriptionChanged(val newPlan: String) : AppEvent()
    data class ContentPublished(val contentId: String) : AppEvent()
    data class AITaskSubmitted(val taskId: String, val createType: CreateType) : AppEvent()
    data class AITaskCompleted(val taskId: String, val resultUrl: String) : AppEvent()
    data class AITaskFailed(val taskId: String, val error: String) : AppEvent()
}
