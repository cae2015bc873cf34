/*
 * Tests ProfileStore's pure reducers directly. reduceUser turns a user intent into a new state, an
 * optional command and a list of side effects, and reduceResult folds a command's answer back into
 * state. Each test starts from the store's initial state value and builds variants with copy, so
 * no coroutine, repository or view is involved.
 */
package com.jalderel.ai.feature.profile

import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileStoreTest {

    private val store = ProfileStore()
    /**
     * JUnit makes a new instance for each test, so every test gets its own store and its own
     * initial state.
     */
    private val start = store.state.value

    @Test
    fun blankNicknameShowsAnErrorAndSendsNothing() {
        // Input made only of spaces counts as blank: no command is sent, and the only effect is
        // the empty-nickname error resource.
        val blank = store.reduceUser(start, ProfileUserIntent.SaveNickname("   "))
        assertNull(blank.command)
        assertEquals(listOf(ProfileSideEffect.ShowErrorRes(R.string.profile_nickname_empty)), blank.sideEffects)

        // The nickname goes into the command untrimmed, spaces and all, and the state turns to
        // loading while the update is pending.
        val saved = store.reduceUser(start, ProfileUserIntent.SaveNickname(" Ann "))
        assertEquals(ProfileCommand.UpdateNickname(" Ann "), saved.command)
        assertTrue(saved.state.isLoading)
    }

    @Test
    fun tasksFilterRefetchesUnlessTheSameChipAlreadyHasRows() {
        val item = TaskPreviewItem("t1", "Title", "MV", TaskPreviewStatus.COMPLETED, null, 100)
        val shown = start.copy(tasksPreview = listOf(item))
        // Re-selecting the initial filter while rows are already shown gives no command, so
        // nothing is fetched again.
        assertNull(store.reduceUser(shown, ProfileUserIntent.ChangeTasksFilter(TaskPreviewFilter.ALL)).command)

        // Moving to another chip empties the shown rows and asks for that chip's rows.
        val switched = store.reduceUser(shown, ProfileUserIntent.ChangeTasksFilter(TaskPreviewFilter.COMPLETED))
        assertEquals(ProfileCommand.FetchTasksPreview(TaskPreviewFilter.COMPLETED), switched.command)
        assertEquals(emptyList<TaskPreviewItem>(), switched.state.tasksPreview)

        // A late answer for the chip the user left is dropped.
        val stale = ProfileResultIntent.TasksPreviewLoaded(TaskPreviewFilter.ALL, listOf(item))
        // The result carries the filter it was fetched for; because that differs from the state's
        // current filter, the state comes back equal to the one passed in.
        assertEquals(switched.state, store.reduceResult(switched.state, stale).state)
    }

    @Test
    fun loadFailureIsSilentWhileStaleProfileIsShown() {
        // With no profile shown yet, the failure message is stored in error and also shown once as
        // a side effect.
        val cold = store.reduceResult(start, ProfileResultIntent.LoadFailed("offline"))
        assertEquals("offline", cold.state.error)
        assertEquals(listOf(ProfileSideEffect.ShowError("offline")), cold.sideEffects)

        // The only change from the previous case is a nickname already present; then the same
        // failure leaves error null and emits nothing.
        val stale = store.reduceResult(start.copy(nickname = "Ann"), ProfileResultIntent.LoadFailed("offline"))
        assertNull(stale.state.error)
        assertEquals(emptyList<Any>(), stale.sideEffects)
    }

    @Test
    fun taskPreviewClickOpensTheTaskCenterWithTheSelectedChip() {
        // The side effect carries the state's selected chip, not the clicked row's id.
        val state = start.copy(tasksPreviewFilter = TaskPreviewFilter.IN_PROGRESS)
        assertEquals(
            listOf(ProfileSideEffect.NavigateToTaskCenter(TaskPreviewFilter.IN_PROGRESS)),
            store.reduceUser(state, ProfileUserIntent.ClickTaskPreview("t1")).sideEffects,
        )
    }
}
