/*
 * Answers search commands with locally built results. Each PerformSearch command suspends for 500
 * ms. Its result then goes back to the fragment's search store as a SearchLoaded intent, so the
 * store sees a load result only after that pause. Commands that are not PerformSearch fall through
 * the when and do nothing. Because emit suspends during the pause, a plain collect takes the next
 * command only after this one's intent is sent.
 */
package com.jalderel.ai.feature.discover.search

import com.jalderel.ai.feature.discover.SongCard
import com.jalderel.ai.feature.discover.TemplateCard
import com.jalderel.ai.feature.discover.WorkCard
import com.jalderel.ai.mvi.Command
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class CommandCollector(private val fragment: SearchResultFragment) : FlowCollector<Command> {
    override suspend fun emit(value: Command) { handleCommand(value) }

    private suspend fun handleCommand(command: Command) {
        when (command) {
            is SearchCommand.PerformSearch -> {
                // The pause is in milliseconds and holds up this collector, not the main thread.
                delay(500)
                // The match is a case-sensitive substring test, so a query like "not empty" also
                // yields three empty lists.
                if (command.query.contains("empty")) {
                    fragment.getSearchStore().send(SearchResultIntent.SearchLoaded(emptyList(), emptyList(), emptyList()))
                } else {
                    // Mock results built locally
                    val songs = (1..4).map { idx ->
                        SongCard(
                            id = "search_song_$idx",
                            coverUrl = "https://cdn.example/mock/search_song_$idx.jpg",
                            songName = "${command.query} Song #$idx",
                            artistName = "Artist $idx",
                            rank = idx,
                            remixCount = (5..200).random()
                        )
                    }
                    // The search returns 4 songs, 3 templates and 6 works, each with ids numbered
                    // from 1.
                    val templates = (1..3).map { idx ->
                        TemplateCard(
                            id = "search_tpl_$idx",
                            coverUrl = "https://cdn.example/mock/search_tpl_$idx.jpg",
                            name = "Template: ${command.query} #$idx"
                        )
                    }
                    val works = (1..6).map { idx ->
                        WorkCard(
                            id = "search_work_$idx",
                            coverUrl = "https://cdn.example/mock/search_cover_$idx.jpg",
                            previewVideoUrl = null,
                            duration = "${(1..4).random()}:${(10..59).random()}",
                            likeCount = (5..2000).random(),
                            isLiked = false,
                            createType = "MV_AGENT"
                        )
                    }
                    // The store gets songs, templates and works in this order, which must match
                    // the SearchLoaded parameters.
                    fragment.getSearchStore().send(SearchResultIntent.SearchLoaded(songs, templates, works))
                }
            }
        }
    }
}
