/*
 * Applies values from the store's flows to the fragment's views, child fragments and navigation.
 * For state it rebuilds both adapters' lists and derives every panel's visibility from the loading
 * flag, search mode and query, so each emission fully redraws the screen. Search results live in a
 * single child fragment tagged "search", which is added when result mode starts, fed new queries
 * while it lasts, and removed when it ends. For side effects it starts activities, opens the share
 * drawer or shows toasts. The value is cast without a type check, so a value of the wrong type for
 * the collectorType throws ClassCastException.
 */
package com.jalderel.ai.feature.discover

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import app.welratra.MvAppFactory

import com.jalderel.ai.R
import com.jalderel.ai.feature.create.mv.generation.preview.stages.DiscoverShareTargetHandler
import com.jalderel.ai.feature.discover.search.SearchResultFragment
import com.jalderel.ai.feature.discover.search.SearchUserIntent
import com.jalderel.ai.feature.discover.song.SongDetailActivity
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.route.toApp
import com.jalderel.ai.ui.widgets.share.ShareDrawerFragment

import kotlinx.coroutines.flow.FlowCollector

// collectorType 0 renders the state, any other value handles side effects.
class DiscoverFlowCollector(
    private val fragment: DiscoverFragment,
    private val collectorType: Int,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        when (collectorType) {
            0 -> {
                val state = value as DiscoverState
                // Works, songs and templates go to one adapter as a single list in that order, so
                // the adapter receives all three item types mixed together.
                fragment.contentAdapter.submitList(state.works + state.songs + state.templates)
                // The spinner ignores templates: while loading, it shows even when only templates
                // are present.
                fragment.binding.loadingProgress.visibility =
                    if (state.isLoading && state.works.isEmpty() && state.songs.isEmpty()) View.VISIBLE else View.GONE

                // Search mode splits on the query: a blank query, including one of only spaces,
                // shows the history panel, and any other query shows results.
                val inSearchMode = state.isSearchMode && state.searchQuery.isBlank()
                val inSearchResult = state.isSearchMode && state.searchQuery.isNotBlank()
                fragment.binding.historyPanel.visibility = if (inSearchMode) View.VISIBLE else View.GONE
                fragment.binding.searchResultContainer.visibility = if (inSearchResult) View.VISIBLE else View.GONE

                val hasContent = state.works.isNotEmpty() || state.songs.isNotEmpty() || state.templates.isNotEmpty()
                // The empty layout needs loading finished and no works, songs or templates; while
                // loading, the content list stays visible rather than the empty layout.
                val isEmpty = !state.isLoading && !hasContent && !state.isSearchMode
                fragment.binding.tabRow.visibility = if (!state.isSearchMode) View.VISIBLE else View.GONE
                fragment.binding.emptyLayout.visibility = if (!state.isSearchMode && isEmpty) View.VISIBLE else View.GONE
                fragment.binding.contentRecycler.visibility = if (!state.isSearchMode && !isEmpty) View.VISIBLE else View.GONE

                fragment.historyAdapter.submitList(state.searchHistory)
                // These three history views show only in search mode with a blank query, and the
                // recycler and the clear button share one condition.
                fragment.binding.historyEmpty.visibility = if (inSearchMode && state.searchHistory.isEmpty()) View.VISIBLE else View.GONE
                fragment.binding.historyRecycler.visibility = if (inSearchMode && state.searchHistory.isNotEmpty()) View.VISIBLE else View.GONE
                fragment.binding.clearHistoryButton.visibility = if (inSearchMode && state.searchHistory.isNotEmpty()) View.VISIBLE else View.GONE

                // Add, update or remove the search result fragment
                if (inSearchResult) {
                    // Looking up the tag lets later emissions reuse the one results fragment
                    // instead of adding another.
                    val existing = fragment.childFragmentManager.findFragmentByTag("search") as? SearchResultFragment
                    if (existing != null) {
                        // This runs on every state emission in result mode, so the child store
                        // receives a Search intent even when only other state fields changed.
                        existing.searchStore.send(SearchUserIntent.Search(state.searchQuery))
                    } else {
                        val transaction = fragment.childFragmentManager.beginTransaction()
                        val frag = SearchResultFragment()
                        // A new fragment gets its first query through the "query" argument, not
                        // through its store.
                        frag.arguments = Bundle().apply { putString("query", state.searchQuery) }
                        transaction.add(R.id.search_container, frag, "search")
                        // commitAllowingStateLoss does not throw if the fragment's state is
                        // already saved, but the change can then be lost on restore.
                        transaction.commitAllowingStateLoss()
                    }
                } else {
                    // Leaving result mode removes the fragment, so the next search starts with a
                    // fresh one.
                    val existing = fragment.childFragmentManager.findFragmentByTag("search")
                    if (existing != null) {
                        val transaction = fragment.childFragmentManager.beginTransaction()
                        transaction.remove(existing)
                        transaction.commitAllowingStateLoss()
                    }
                }
            }
            else -> {
                // Side effects of any other type match no branch and are ignored.
                when (val effect = value as SideEffect) {
                    is DiscoverSideEffect.NavigateToDetail -> {
                        val intent =
                            Intent("com.jalderel.ai.ACTION_WORK_DETAIL").toApp(fragment.requireContext())
                        // Cards are "work_<tab>_<mvId>"; the detail screen takes the numeric mvId.
                        intent.putExtra("work_id", effect.workId.substringAfterLast('_'))
                        intent.putExtra("create_type", effect.createType)
                        fragment.startActivity(intent)
                    }
                    is DiscoverSideEffect.NavigateToSongDetail -> {
                        // Song detail is opened by its class directly, while the other screens are
                        // reached through action strings.
                        val intent = Intent(fragment.requireContext(), SongDetailActivity::class.java)
                        intent.putExtra("song_id", effect.songId)
                        fragment.startActivity(intent)
                    }
                    is DiscoverSideEffect.NavigateToOnbeatParams -> {
                        val intent =
                            Intent("com.jalderel.ai.ACTION_ONBEAT_PARAMS").toApp(fragment.requireContext())
                        intent.putExtra("template_id", effect.templateId)
                        fragment.startActivity(intent)
                    }
                    is DiscoverSideEffect.OpenShareDrawer -> {
                        val url = "https://share.example/detail?id=${effect.workId}"
                        val drawer: ShareDrawerFragment = MvAppFactory.newShareDrawer(6, effect.workId, null)
                        drawer.apply {
                            // The handler is set before show, so it is in place when the drawer
                            // appears; it gets the full effect as well as the id.
                            shareHandler = DiscoverShareTargetHandler(fragment, effect.workId, url, effect)
                        }.show(fragment.childFragmentManager, "share")
                    }
                    is DiscoverSideEffect.StartDownload -> {
                        // Here the download effect only shows a toast with the work id; nothing is
                        // fetched in this class.
                        Toast.makeText(
                            fragment.requireContext(),
                            "Downloading: ${effect.workId}",
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                    is DiscoverSideEffect.NavigateToRemix -> {
                        // Only the exact, case-sensitive "ONBEAT" type goes to the onbeat params
                        // screen; every other type goes to agent creation.
                        val action =
                            if (effect.createType != "ONBEAT") {
                                "com.jalderel.ai.ACTION_MV_AGENT_CREATE"
                            } else {
                                "com.jalderel.ai.ACTION_ONBEAT_PARAMS"
                            }
                        val intent = Intent(action)
                        // Both targets read the work id from "remix_item_id", not from the
                        // "template_id" key that NavigateToOnbeatParams uses.
                        intent.putExtra("remix_item_id", effect.workId)
                        fragment.startActivity(intent)
                    }
                    is DiscoverSideEffect.ShowError -> {
                        Toast.makeText(fragment.requireContext(), effect.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
