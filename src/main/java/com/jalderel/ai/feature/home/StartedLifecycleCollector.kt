package com.jalderel.ai.feature.home

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

/**
 * Observes the home store while the view lifecycle is at least STARTED.
 */
suspend fun HomeFragment.collectWhenStarted() {
    // repeatOnLifecycle cancels this block when the view drops below STARTED and runs it again on
    // each return, so no command is handled while stopped.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        store.state.observeStartedContent(::renderState)
        // collectLatest cancels handling of a command still in progress when a newer command
        // arrives.
        store.commands.collectLatest { command ->
            when (command) {
                is HomeCommand.ShowError -> showSnackbar(command.message)
                HomeCommand.ScrollToRecrop -> {
                    // Scroll the pager to the first recropped video.
                    feedAdapter.currentList.indexOfFirst {
                        // With no recropped item, indexOfFirst gives -1, which takeIf drops, so
                        // the pager stays put.
                        it.effectSource is EffectSource.Recrop
                    }.takeIf { it >= 0 }?.let { pos ->
                        _binding?.viewPager?.currentItem = pos
                    }
                }
            }
        }
    }
}
