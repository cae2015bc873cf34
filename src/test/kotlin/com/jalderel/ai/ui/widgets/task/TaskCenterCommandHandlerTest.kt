/*
 * Drives TaskCenterCommandHandler against a real TaskCenterStore and an in-memory
 * TaskCenterService whose getTasks answer is set per test. The handler reads the current tab from
 * the store and asks the service for a page. It then feeds the mapped result back into the store,
 * where the tests read it by waiting on the state flow. One test checks how a first page is mapped
 * and filtered. The other checks that a failed follow-up page leaves the anchor and the shown
 * tasks untouched.
 */
package com.jalderel.ai.ui.widgets.task

import com.jalderel.ai.spec.task.TaskCenterPage
import com.jalderel.ai.spec.task.TaskCenterService
import com.jalderel.ai.spec.task.TaskFilter
import com.jalderel.ai.spec.task.TaskItemStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.jalderel.ai.spec.task.TaskItem as ServiceTask

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TaskCenterCommandHandlerTest {
    private val store = TaskCenterStore()
    private val requests = mutableListOf<Pair<TaskFilter, String?>>()
    /**
     * Starts as a failure, so any fetch made before a test sets nextPage sees an error rather than
     * data.
     */
    private var nextPage: Result<TaskCenterPage> = Result.failure(IllegalStateException())

    private val service = object : TaskCenterService {
        override suspend fun getTasks(filter: TaskFilter, anchor: String?, limit: Int): Result<TaskCenterPage> {
            // Each call records its filter and anchor, so tests can assert exactly which page was
            // requested and how often.
            requests += filter to anchor
            return nextPage
        }
        override suspend fun deleteTask(id: String): Result<Unit> = Result.success(Unit)
        override suspend fun renameTask(id: String, newTitle: String): Result<Unit> = Result.success(Unit)
    }
    private val handler = TaskCenterCommandHandler(store, service)

    /**
     * Every task gets a distinct title and a thumbnail URL built from its id; only the status
     * varies between calls.
     */
    private fun serviceTask(id: String, status: TaskItemStatus) =
        ServiceTask(id, "title-$id", "https://c/$id", "MV Agent", "v1", status, 40, 7L)

    @Test
    fun fetchedPageIsMappedForTheTabAndInProgressTasksReadAsGenerating() = runBlocking {
        // The filter must be visible in the store's state before the fetch, because the handler
        // reads the tab from that state when it builds the request.
        store.send(TaskCenterUserIntent.SetFilter("in_progress"))
        withTimeout(5_000) { store.state.first { it.filter == "in_progress" } }
        // One task is in progress and one is completed, so filtering by the tab should drop "b".
        nextPage = Result.success(
            TaskCenterPage(listOf(serviceTask("a", TaskItemStatus.IN_PROGRESS), serviceTask("b", TaskItemStatus.COMPLETED)), "next", true),
        )

        handler.handleCommand(TaskCenterCommand.FetchTasks(anchor = null))

        // Waiting for loading to end, not just for any state, makes sure the result of the fetch
        // has been reduced.
        val state = withTimeout(5_000) { store.state.first { !it.isLoading } }
        // A single request for IN_PROGRESS with no anchor shows the string tab was mapped to the
        // service's enum and that this was a first page.
        assertEquals(listOf(TaskFilter.IN_PROGRESS to null), requests)
        assertEquals(listOf("a"), state.tasks.map { it.taskId })
        assertEquals("in_progress", state.tasks.single().status)
        // The service status IN_PROGRESS becomes the string status "in_progress" with the message
        // "Generating", and the service URL ends up as the card's thumbnail.
        assertEquals("Generating", state.tasks.single().message)
        assertEquals("https://c/a", state.tasks.single().thumbnailUrl)
        assertEquals("next", state.anchor)
    }

    @Test
    fun aFailedFollowingPageKeepsItsAnchorForTheNextTry() = runBlocking {
        // A first page that ends with anchor "p2" and hasMore true, so LoadMore is allowed
        // afterwards.
        nextPage = Result.success(TaskCenterPage(listOf(serviceTask("a", TaskItemStatus.COMPLETED)), "p2", true))
        handler.handleCommand(TaskCenterCommand.FetchTasks(anchor = null))
        withTimeout(5_000) { store.state.first { it.anchor == "p2" } }

        // LoadMore switches the store to isLoadingMore before the handler is called, matching the
        // order in which the store would issue the command.
        store.send(TaskCenterUserIntent.LoadMore)
        withTimeout(5_000) { store.state.first { it.isLoadingMore } }
        nextPage = Result.failure(RuntimeException("offline"))
        handler.handleCommand(TaskCenterCommand.FetchTasks(anchor = "p2"))

        // After the failure, isLoadingMore is cleared but "p2" is kept, so another LoadMore
        // retries the same page, and the task from the first page is still shown.
        val state = withTimeout(5_000) { store.state.first { !it.isLoadingMore } }
        assertEquals("p2", state.anchor)
        assertEquals(listOf("a"), state.tasks.map { it.taskId })
    }
}
