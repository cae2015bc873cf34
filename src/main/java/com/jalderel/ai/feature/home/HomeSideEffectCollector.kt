/*
 * Collects the fragment store's side-effect flow into a HomeStateCollector built with the fragment
 * and 1.
 */
package com.jalderel.ai.feature.home

class HomeSideEffectCollector(
    private val fragment: HomeFragment,
) {

    suspend fun collectSideEffects() {
        fragment.getStore().sideEffects.collect(
            HomeStateCollector(fragment, 1)
        )
    }
}
