/*
 * The immutable snapshot of the search screen: the query, the chosen category tab, the cards found
 * in each category, and whether a load is running or failed with a message.
 */
package com.jalderel.ai.feature.discover.search

import com.jalderel.ai.feature.discover.SongCard
import com.jalderel.ai.feature.discover.TemplateCard
import com.jalderel.ai.feature.discover.WorkCard

/** Result categories of a search, in tab order. */
enum class SearchCategory(val label: String) {
    SONGS("Songs"),
    TEMPLATES("Templates"),
    WORKS("Works"),
}

data class SearchState(
    val query: String,
    val category: SearchCategory,
    val songs: List<SongCard>,
    val templates: List<TemplateCard>,
    val works: List<WorkCard>,
    val isLoading: Boolean,
    val error: String?,
)
