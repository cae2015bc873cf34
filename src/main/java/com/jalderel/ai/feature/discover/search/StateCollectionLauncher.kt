/*
 * Collects state in mode 0 while the view is STARTED, and collection restarts from the current
 * state on each start.
 */
package com.jalderel.ai.feature.discover.search

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun SearchResultFragment.collectState() = viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { getSearchStore().state.collect(SearchFlowCollector(this@collectState, 0)) }
