/*
 * Passes each store side effect to handleSideEffect while collection lasts.
 */
package com.jalderel.ai.ui.base

suspend fun MviFragment<*, *>.`SideEffectsCollector`() {
    getStore().sideEffects.collect { effect ->
        handleSideEffect(effect)
    }
}
