/*
 * Runs a creation submit on the fast path for an MvWorkspaceHost. It first checks the fast
 * capability gate, then calls the coordinator, and reports each outcome to mvStore as a result
 * intent.
 */
package com.jalderel.ai.feature.create.workspace

import android.content.Context
import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mvagent.MvAgentCommand
import com.jalderel.ai.feature.create.mvagent.MvAgentResultIntent
import com.jalderel.ai.spec.fast.capability.FastCapabilityAction
import com.jalderel.ai.spec.fast.capability.FastCapabilityGate

internal suspend fun MvWorkspaceHost.submitFast(
    context: Context,
    command: MvAgentCommand.SubmitCreation,
) {
    val effect = FastCapabilityGate.effectFor(FastCapabilityAction.OPEN_FAST, capabilityService.current())
    // A null effect means OPEN_FAST is not allowed under the current capabilities. The coordinator
    // is never called, and the store and onSubmitSettled are told before the toast shows.
    if (effect == null) {
        mvStore.send(MvAgentResultIntent.FastSubmitBlocked)
        onSubmitSettled()
        Toast.makeText(context, context.getString(R.string.mv_submit_failed), Toast.LENGTH_SHORT).show()
        return
    }
    coordinator.submitCreation(command)
        .onSuccess { session ->
            mvStore.send(MvAgentResultIntent.FastSubmitSucceeded(session.threadId))
        }
        .onFailure {
            // Uses the localized failure text when the exception has no message.
            mvStore.send(MvAgentResultIntent.SubmitFailed(it.message ?: context.getString(R.string.mv_submit_failed)))
        }
}
