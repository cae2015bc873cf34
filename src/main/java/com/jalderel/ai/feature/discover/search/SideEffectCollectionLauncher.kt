/*
 * Collects side effects in mode 1 only while the view is STARTED, cancelling the collection on
 * stop.
 */
package com.jalderel.ai.feature.discover.search

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun SearchResultFragment.collectSideEffects() = viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { getSearchStore().sideEffects.collect(SearchFlowCollector(this@collectSideEffects, 1)) }
