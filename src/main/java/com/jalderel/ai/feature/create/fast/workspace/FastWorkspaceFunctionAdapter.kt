/*
 * A function reference that routes a two-argument call into the host fragment's feedback handling,
 * chosen by variant. Variant 0 builds a feedback context from the session's current state, then
 * either submits an acceptance or opens a reason dialog for a rejection. Every other variant
 * passes the content card straight to submitWorkspaceFeedback.
 */
package com.jalderel.ai.feature.create.fast.workspace

import kotlin.jvm.internal.FunctionReference

internal class FastWorkspaceFunctionAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val variant: Int,
) : Function2<Any?, Any?, Any?>, FunctionReference(arity, receiver, owner, name, signature, flags) {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any {
        when (variant) {
            // Nothing happens when no context can be built, when there is no controller, or when
            // the controller says not to prompt.
            0 -> {
                val identity = p1 as FastWorkspaceContentIdentity
                val accepted = p2 as Boolean
                val fragment = receiver as FastWorkspaceHostFragment
                val context = FastWorkspaceFeedbackBuilder.createFeedbackContext(
                    fragment.sessionViewModel.state.value,
                    identity,
                )
                if (context != null) {
                    val controller = fragment.feedbackController
                    if (controller != null && controller.shouldPrompt(context)) {
                        if (accepted) {
                            // An acceptance needs no reason, so the text is null.
                            fragment.submitFeedback(context, accepted, null)
                        } else {
                            val requiredContext = fragment.requireContext()
                            // A rejection opens the reason dialog instead of submitting directly.
                            android.support.v4.media.session.WorkspaceDialogs.showFeedbackReasonDialog(requiredContext, FeedbackReasonHandler(fragment, context, 1))
                        }
                    }
                }
                return Unit
            }
            1 -> {
                val contentCard = p1 as FastWorkspaceContentCard
                val accepted = p2 as Boolean
                (receiver as FastWorkspaceHostFragment).submitWorkspaceFeedback(contentCard, accepted)
                return Unit
            }
            else -> {
                val contentCard = p1 as FastWorkspaceContentCard
                val accepted = p2 as Boolean
                (receiver as FastWorkspaceHostFragment).submitWorkspaceFeedback(contentCard, accepted)
                return Unit
            }
        }
    }
}
