/*
 * Collects Boolean-tagged pairs and forwards only each pair's second value, possibly null, to the
 * downstream collector.
 */
package com.jalderel.ai.sync.internal

import kotlinx.coroutines.flow.FlowCollector

internal class PairUnwrappingCollector<T : Any>(
    private val downstream: FlowCollector<T?>,
) : FlowCollector<Pair<Boolean, T?>> {
    override suspend fun emit(value: Pair<Boolean, T?>) {
        downstream.emit(value.second)
    }
}
