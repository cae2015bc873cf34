/*
 * Results reported back into the search flow: either the loaded song, template and work card lists
 * together, or a failure carrying an error string.
 */
package com.jalderel.ai.feature.discover.search

import com.jalderel.ai.feature.discover.TemplateCard
import com.jalderel.ai.feature.discover.WorkCard
import com.jalderel.ai.feature.discover.SongCard
import com.jalderel.ai.mvi.ResultIntent

sealed class SearchResultIntent : ResultIntent {
    data class SearchLoaded(
        val songs: List<SongCard>,
        val templates: List<TemplateCard>,
        val works: List<WorkCard>
    ) : SearchResultIntent()
    data class SearchFailed(val error: String) : SearchResultIntent()
}
