/*
 * Tests the onbeat template store's reducers directly, with no UI. reduceUser turns a user intent
 * into a new state plus an optional command or side effects, and reduceResult folds a fetch result
 * back into the state. Each test passes one call's state into the next call to replay paging, tag
 * switching, template selection, label loading and failure.
 */
package com.jalderel.ai.feature.create.onbeat.template

import com.jalderel.ai.spec.discover.EffectLabel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnbeatTemplateStoreTest {

    private val store = OnbeatTemplateStore()
    /**
     * The store's initial state, which each test uses as its starting point.
     */
    private val start = store.state.value

    /**
     * Every field is derived from the id, so item("1") has name n1, cover c1.png and video v1.mp4.
     * The musicId of 5 is what the navigation test expects to be passed on.
     */
    private fun item(id: String) = TemplateItem(id, "n$id", "c$id.png", "v$id.mp4", "song", "9:16", musicId = 5)

    @Test
    fun pagesAppendAndLoadMoreWaitsForACursorAndNoFetchInFlight() {
        // The first page arrives with the cursor a1 and a true flag, and the loading flag clears.
        val first = store.reduceResult(start, TemplateResultIntent.TemplatesLoaded(listOf(item("1")), "a1", true)).state
        assertFalse(first.isLoadingTemplates)

        // With a cursor present and no fetch running, LoadMore emits FetchMore carrying the cursor
        // a1.
        val more = store.reduceUser(first, TemplateUserIntent.LoadMore)
        assertEquals(TemplateCommand.FetchMore(null, "a1"), more.command)
        // A second LoadMore on the state that is already fetching emits no command. LoadMore on
        // the initial state also emits none, because that state has no cursor yet.
        assertNull(store.reduceUser(more.state, TemplateUserIntent.LoadMore).command)
        assertNull(store.reduceUser(start, TemplateUserIntent.LoadMore).command)

        // The next page is appended after the existing items and brings a null cursor, so any
        // later LoadMore emits nothing.
        val appended = store.reduceResult(more.state, TemplateResultIntent.MoreTemplatesLoaded(listOf(item("2")), null, false)).state
        assertEquals(listOf("1", "2"), appended.templates.map { it.id })
        assertNull(store.reduceUser(appended, TemplateUserIntent.LoadMore).command)
    }

    @Test
    fun selectingATagClearsTheListAndFetchesThatType() {
        // The label's id is 3, but the fetch below uses 9, so the command carries the label's
        // second field rather than its id.
        val label = EffectLabel(3, 9, "Dance")
        // isLoadingMore starts as true to show that selecting a tag resets it along with the list.
        val loaded = start.copy(templates = listOf(item("1")), isLoadingMore = true)

        val result = store.reduceUser(loaded, TemplateUserIntent.SelectTag(label))

        assertTrue(result.state.templates.isEmpty())
        assertFalse(result.state.isLoadingMore)
        assertEquals(TemplateCommand.FetchTemplates(9), result.command)
    }

    @Test
    fun selectingATemplateNavigatesWithItsCoverAndMusic() {
        val state = start.copy(templates = listOf(item("1")))

        val effects = store.reduceUser(state, TemplateUserIntent.SelectTemplate("1")).sideEffects

        // The navigation effect takes the id, the cover c1.png and music id 5 from the item, with
        // null and an empty string in its other two places.
        assertEquals(listOf(TemplateSideEffect.NavigateToParams("1", "c1.png", null, "", 5)), effects)
    }

    @Test
    fun labelsWithOneNameCollapseAndFailuresKeepTheList() {
        // Two labels share the name Hot. Only the first (id 1) is kept, so the ids become 1 and 3.
        val labels = listOf(EffectLabel(1, 1, "Hot"), EffectLabel(2, 2, "Hot"), EffectLabel(3, 3, "New"))
        assertEquals(listOf(1L, 3L), store.reduceResult(start, TemplateResultIntent.LabelsLoaded(labels)).state.effectLabels.map { it.id })

        // LoadFailed records the message but keeps the templates that were already loaded.
        val failed = store.reduceResult(start.copy(templates = listOf(item("1"))), TemplateResultIntent.LoadFailed("boom")).state
        assertEquals("boom", failed.error)
        assertEquals(1, failed.templates.size)
    }
}
