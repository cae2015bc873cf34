/*
 * Exercises TaskCenterStore's reducers directly: reduceUser and reduceResult take a state plus an
 * intent and return the new state with any command or side effects. Calling them directly, rather
 * than going through send, keeps these checks synchronous. The checks cover when LoadMore may
 * issue a fetch, how loaded pages are filtered by the current tab and merged without duplicates,
 * and what ViewResult emits.
 */
package com.jalderel.ai.ui.widgets.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TaskCenterStoreTest {
    private val store = TaskCenterStore()

    /**
     * Only the id, status and optional result URL vary; the other fields are fixed so they can't
     * affect the reducers' choices.
     */
    private fun task(id: String, status: String, url: String? = null) =
        TaskItem(id, "name-$id", "MV Agent", null, status, 0, null, url, null, 1L, 1L)

    @Test
    fun loadMoreRunsOnlyWhenMorePagesExistAndNothingIsLoading() {
        // Reducing from the store's initial state gives a loaded state with anchor "anchor-1" and
        // more pages available.
        val loaded = store.reduceResult(
            store.state.value,
            TaskCenterResultIntent.TasksLoaded(listOf(task("a", "completed")), "anchor-1", hasMore = true),
        ).state
        // The command reuses the anchor from the last page, so the fetch continues where that page
        // ended.
        val more = store.reduceUser(loaded, TaskCenterUserIntent.LoadMore)
        assertEquals(TaskCenterCommand.FetchTasks(anchor = "anchor-1"), more.command)

        // A second LoadMore while the first is running is ignored.
        val again = store.reduceUser(more.state, TaskCenterUserIntent.LoadMore)
        // assertSame shows the reducer hands back the very same state object when it ignores an
        // intent, not an equal copy.
        assertSame(more.state, again.state)
        assertNull(again.command)

        // Starting again from loaded, a page with hasMore false and no anchor leaves LoadMore with
        // no command to issue.
        val last = store.reduceResult(loaded, TaskCenterResultIntent.TasksLoaded(emptyList(), null, hasMore = false)).state
        assertNull(store.reduceUser(last, TaskCenterUserIntent.LoadMore).command)
    }

    @Test
    fun pagesAreFilteredByTheCurrentTabAndDuplicatesKeepTheShownTask() {
        // Switching tabs starts a fresh fetch with no anchor.
        val filtered = store.reduceUser(store.state.value, TaskCenterUserIntent.SetFilter("completed"))
        assertEquals(TaskCenterCommand.FetchTasks(anchor = null), filtered.command)

        val first = store.reduceResult(
            filtered.state,
            TaskCenterResultIntent.TasksLoaded(listOf(task("a", "completed"), task("b", "in_progress")), "p1", true),
        ).state
        // On the completed tab the in_progress task "b" is dropped from the loaded page.
        assertEquals(listOf("a"), first.tasks.map { it.taskId })

        // The appended page repeats "a" with a result URL and adds "c"; "a" stays once, at its
        // place.
        val appended = store.reduceResult(
            first,
            TaskCenterResultIntent.TasksAppended(listOf(task("a", "completed", "new"), task("c", "completed")), null, false),
        ).state
        assertEquals(listOf("a", "c"), appended.tasks.map { it.taskId })
        // The shown copy of "a" is kept, so the result URL that came with the duplicate is not
        // taken over.
        assertNull(appended.tasks.first().resultUrl)
    }

    @Test
    fun viewingAResultCarriesItsUrlAndUnknownTasksGiveNone() {
        // One completed task carrying a result URL, used to see what ViewResult emits for it.
        val state = store.reduceResult(
            store.state.value,
            TaskCenterResultIntent.TasksLoaded(listOf(task("a", "completed", "https://r/a")), null, false),
        ).state
        assertEquals(
            listOf(TaskCenterSideEffect.NavigateToResult("a", "https://r/a")),
            store.reduceUser(state, TaskCenterUserIntent.ViewResult("a")).sideEffects,
        )
        // An id that isn't in the list still navigates, with a null URL, rather than emitting
        // nothing.
        assertEquals(
            listOf(TaskCenterSideEffect.NavigateToResult("zz", null)),
            store.reduceUser(state, TaskCenterUserIntent.ViewResult("zz")).sideEffects,
        )
    }
}
