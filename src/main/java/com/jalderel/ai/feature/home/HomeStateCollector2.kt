/*
 * Collects the fragment store's state flow into a HomeStateCollector built with the fragment and
 * 0.
 */
package com.jalderel.ai.feature.home

class HomeStateCollector2(private val fragment: HomeFragment) {

    suspend fun collectState() {
        fragment.getStore().state.collect(
            HomeStateCollector(fragment, 0)
        )
    }
}
