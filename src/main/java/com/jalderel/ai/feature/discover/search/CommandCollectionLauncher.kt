/*
 * Collects store commands into a CommandCollector while the fragment's view is at least STARTED,
 * and restarts collection after each stop.
 */
package com.jalderel.ai.feature.discover.search

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun SearchResultFragment.collectCommands() = viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { getSearchStore().commands.collect(CommandCollector(this@collectCommands)) }
