/*
 * Lists every outcome that can be reported back as a ResultIntent: submit and fast-submit results,
 * analysis completion, Seedance authorization status and confirmation, and prompt optimization.
 * Because the class is sealed, a when over it can be checked for exhaustiveness.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.mvi.ResultIntent

sealed class MvAgentResultIntent : ResultIntent {
    /**
     * Failures carry the error as a plain String, not an exception.
     */
    data class SubmitFailed(val error: String) : MvAgentResultIntent()
    data object FastSubmitBlocked : MvAgentResultIntent()
    data object AnalysisCompleted : MvAgentResultIntent()
    data class SubmitSucceeded(val taskId: String) : MvAgentResultIntent()
    data class FastSubmitSucceeded(val taskId: String) : MvAgentResultIntent()
    /**
     * Authorized and required are reported separately.
     */
    data class SeedanceAuthorizationStatusLoaded(
        val userId: String,
        val authorized: Boolean,
        val required: Boolean,
    ) : MvAgentResultIntent()
    data class SeedanceAuthorizationStatusFailed(
        val userId: String,
    ) : MvAgentResultIntent()
    data class SeedanceAuthorizationConfirmed(
        val userId: String,
        val confirmed: Boolean,
    ) : MvAgentResultIntent()
    data class SeedanceAuthorizationConfirmFailed(
        val userId: String,
        val error: String,
    ) : MvAgentResultIntent()
    data class PromptOptimized(val optimized: String) : MvAgentResultIntent()
    data class PromptOptimizeFailed(val error: String) : MvAgentResultIntent()
    /**
     * Cancellation is distinct from PromptOptimizeFailed and carries no error text.
     */
    data object PromptOptimizeCancelled : MvAgentResultIntent()
}
