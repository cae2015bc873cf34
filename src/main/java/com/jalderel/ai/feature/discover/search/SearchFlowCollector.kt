/*
 * Applies search store output to the fragment's views and navigation. For state, it rebuilds the
 * tabs when needed, hands all three lists to their adapters and then sets the visibility of the
 * progress bar, the empty view and each list. For side effects, it starts an activity with ids
 * taken from the effect, or shows a toast for errors. The value is cast on the mode alone, so
 * pairing a flow with the wrong mode fails with a ClassCastException.
 */
package com.jalderel.ai.feature.discover.search

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.jalderel.ai.feature.discover.song.SongDetailActivity
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.route.toApp
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects either the search state (mode 0) or the search side effects (any other mode).
 */
class SearchFlowCollector(private val fragment: SearchResultFragment, private val mode: Int) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        when (mode) {
            0 -> {
                val state = value as SearchState
                val currentTabCount = fragment.binding.tabCategory.tabCount
                // Tabs are rebuilt whenever the tab count differs from the category count, as when
                // the first state arrives before any tab exists.
                if (currentTabCount != fragment.filterCategories.size) fragment.setupTabs()
                
                val isLoading = state.isLoading
                val songs = state.songs
                val templates = state.templates
                val works = state.works
                val category = state.category
                
                fragment.songsAdapter.submitList(songs)
                fragment.templatesAdapter.submitList(templates)
                fragment.worksAdapter.submitList(works)
                
                fragment.binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
                
                // The empty view needs a finished load, a non-blank query and all three lists
                // empty. A blank query with no results shows neither the empty view nor a hint.
                val isEmpty = !isLoading && songs.isEmpty() && templates.isEmpty() && works.isEmpty() && state.query.isNotBlank()
                fragment.binding.emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
                
                // At most one list is visible, chosen by category. Works are always hidden here,
                // though their adapter still receives the list.
                val showSongs = !isEmpty && category == SearchCategory.SONGS
                val showTemplates = !isEmpty && category == SearchCategory.TEMPLATES
                fragment.binding.rvSongs.visibility = if (showSongs) View.VISIBLE else View.GONE
                fragment.binding.rvTemplates.visibility = if (showTemplates) View.VISIBLE else View.GONE
                fragment.binding.rvWorks.visibility = View.GONE
            }
            else -> {
                val effect = value as SideEffect
                when (effect) {
                    is SearchSideEffect.NavigateToDetail -> {
                        // The work screen is reached through an action string and receives the
                        // work id and create type as extras.
                        val intent = Intent("com.jalderel.ai.ACTION_WORK_DETAIL").toApp(fragment.requireContext())
                        intent.putExtra("work_id", effect.workId)
                        intent.putExtra("create_type", effect.createType)
                        fragment.startActivity(intent)
                    }
                    is SearchSideEffect.NavigateToSongDetail -> {
                        // The song screen is opened by its class, and only the song id is passed.
                        val intent = Intent(fragment.requireContext(), SongDetailActivity::class.java)
                        intent.putExtra("song_id", effect.songId)
                        fragment.startActivity(intent)
                    }
                    is SearchSideEffect.NavigateToOnbeatParams -> {
                        val intent = Intent("com.jalderel.ai.ACTION_ONBEAT_PARAMS").toApp(fragment.requireContext())
                        intent.putExtra("template_id", effect.templateId)
                        fragment.startActivity(intent)
                    }
                    is SearchSideEffect.ShowError -> Toast.makeText(fragment.requireContext(), effect.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
