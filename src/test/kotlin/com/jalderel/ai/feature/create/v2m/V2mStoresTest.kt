/*
 * Calls the V2M trim and params stores' reduceUser with a given state and checks the returned
 * state and side-effect list.
 */
package com.jalderel.ai.feature.create.v2m

import org.junit.Assert.assertEquals
import org.junit.Test

class V2mStoresTest {
    @Test
    fun trimRangeKeepsTotalAndEveryExitClosesTheScreen() {
        val store = V2mTrimStore()
        // UpdateRange replaces the last two fields and keeps the first. (48, 12, 36) with range 5
        // to 20 becomes (48, 5, 20).
        val start = V2mTrimState(48, 12, 36)
        assertEquals(V2mTrimState(48, 5, 20), store.reduceUser(start, V2mTrimIntent.UpdateRange(5, 20)).state)
        // Skip and Cancel both leave the state unchanged and emit only Dismiss. Confirm emits
        // ConfirmAndReturn instead.
        for (exit in listOf(V2mTrimIntent.Skip, V2mTrimIntent.Cancel)) {
            val r = store.reduceUser(start, exit)
            assertEquals(start, r.state)
            assertEquals(listOf(V2mTrimEffect.Dismiss), r.sideEffects)
        }
        assertEquals(listOf(V2mTrimEffect.ConfirmAndReturn), store.reduceUser(start, V2mTrimIntent.Confirm).sideEffects)
    }

    @Test
    fun paramsStoreKeepsPromptAndNavigatesToTrimAndFinal() {
        val store = V2mParamsStore()
        val start = store.state.value
        assertEquals("calm piano", store.reduceUser(start, V2mParamsIntent.UpdatePrompt("calm piano")).state.prompt)
        assertEquals(listOf(V2mParamsEffect.NavigateToChooseVideo), store.reduceUser(start, V2mParamsIntent.OpenVideoPicker).sideEffects)
        assertEquals(listOf(V2mParamsEffect.NavigateToFinal), store.reduceUser(start, V2mParamsIntent.Submit).sideEffects)
        // PickStyle emits no side effects.
        assertEquals(emptyList<Any>(), store.reduceUser(start, V2mParamsIntent.PickStyle).sideEffects)
    }
}
