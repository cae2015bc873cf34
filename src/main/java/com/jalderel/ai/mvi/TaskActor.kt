/*
 * Runs all task bookkeeping through one command channel drained by a single coroutine, so only
 * that loop touches the two maps while polling runs in separate jobs. Observe hands back a shared
 * per-id StateFlow and starts polling if no job is active. Each polling job copies emitted states
 * into the flow; on a terminal state it sends Cancel back through the channel, so removal also
 * happens on the loop.
 */
package com.jalderel.ai.mvi

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The Actor implementation using Coroutine Channels.
 */
class TaskActor(
    private val pollTask: suspend (String) -> Flow<TaskState>
) {
    /**
     * SupervisorJob keeps a failing child from cancelling the command loop or other polling jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Unlimited capacity means trySend in cancelTask and the terminal-state send never wait for a
     * busy loop.
     */
    private val channel = Channel<TaskCommand>(Channel.UNLIMITED)

    // State Container managed by the Actor
    private val activeTasks = mutableMapOf<String, MutableStateFlow<TaskState>>()
    /**
     * Plain maps suffice because only the command loop reads or writes them.
     */
    private val activeJobs = mutableMapOf<String, Job>()

    init {
        scope.launch {
            for (command in channel) {
                when (command) {
                    is TaskCommand.Observe -> handleObserve(command.taskId, command.result)
                    is TaskCommand.Cancel -> handleCancel(command.taskId)
                    is TaskCommand.Retry -> handleRetry(command.taskId)
                }
            }
        }
    }

    private fun handleObserve(taskId: String, result: CompletableDeferred<StateFlow<TaskState>>) {
        val stateFlow = activeTasks.getOrPut(taskId) { MutableStateFlow(TaskState.Idle) }
        // Repeated observes of one id get the same flow instance.
        result.complete(stateFlow)
        
        // Only start polling if not already active
        if (activeJobs[taskId]?.isActive == true) return
        
        startPolling(taskId)
    }

    private fun handleCancel(taskId: String) {
        // Existing collectors keep the removed flow's last value; a later observe creates a fresh
        // Idle flow.
        activeJobs.remove(taskId)?.cancel()
        activeTasks.remove(taskId)
    }

    private fun handleRetry(taskId: String) {
        activeJobs.remove(taskId)?.cancel()
        val stateFlow = activeTasks.getOrPut(taskId) { MutableStateFlow(TaskState.Idle) }
        // Set before the new job starts, so observers see Retrying first.
        stateFlow.value = TaskState.Retrying(taskId, 0)
        startPolling(taskId)
    }

    private fun startPolling(taskId: String) {
        val state = activeTasks[taskId] ?: return
        val job = scope.launch {
            try {
                pollTask(taskId).collect {
                    state.value = it
                    // The queued Cancel later cancels this very job and removes its entries.
                    if (it is TaskState.Completed || it is TaskState.Failed) {
                        // Terminal state: let the actor stop polling and drop the task
                        channel.send(TaskCommand.Cancel(taskId))
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Polling stops; the flow keeps its last state and a later observe or retry polls again.
            }
        }
        // Recorded on the loop, so a queued Cancel always finds this job.
        activeJobs[taskId] = job
    }

    sealed class TaskCommand {
        data class Observe(val taskId: String, val result: CompletableDeferred<StateFlow<TaskState>>) : TaskCommand()
        data class Cancel(val taskId: String) : TaskCommand()
        data class Retry(val taskId: String) : TaskCommand()
    }

    fun cancelTask(taskId: String) {
        channel.trySend(TaskCommand.Cancel(taskId))
    }

    suspend fun observeTask(taskId: String): StateFlow<TaskState> {
        val result = CompletableDeferred<StateFlow<TaskState>>()
        channel.send(TaskCommand.Observe(taskId, result))
        // Suspends until the loop has handled the Observe.
        return result.await()
    }
}
