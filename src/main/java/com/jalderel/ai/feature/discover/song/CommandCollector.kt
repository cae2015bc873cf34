/*
 * Turns each FetchSongDetail command into a result intent sent back to the activity's viewModel
 * after a 400 ms delay, and ignores every other command. Because collect calls emit one value at a
 * time, the delay also holds back later commands.
 */
package com.jalderel.ai.feature.discover.song

import com.jalderel.ai.feature.discover.WorkCard
import com.jalderel.ai.mvi.Command
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class CommandCollector(
    private val activity: SongDetailActivity,
) : FlowCollector<Command> {

    override suspend fun emit(value: Command) {
        handleCommand(value)
    }

    suspend fun handleCommand(command: Command) {
        if (command !is SongDetailCommand.FetchSongDetail) {
            return
        }
        delay(400L)
        val songId = command.songId
        // Blank ids, "empty" in any letter case, and ids starting with "empty_" (such as
        // "EMPTY_7") are reported as missing data before any works are built.
        if (songId.isBlank() || songId.equals("empty", ignoreCase = true) || songId.startsWith("empty_", ignoreCase = true)) {
            activity.viewModel.send(SongDetailResultIntent.DataMissing)
            return
        }
        // 生成模拟作品数据
        val works = (1..6).map { index ->
            WorkCard(
                "song_work_$index",
                "https://media.example/mock/song_work_$index.jpg",
                null,
                "${(2..4).random()}:${(10..59).random()}",
                (50..3000).random(),
                false,
                "MV_AGENT",
            )
        }
        // The title comes from the id, so songId "42" gives "Hit Song 42". Each of the six works
        // gets a random duration from 2:10 to 4:59.
        activity.viewModel.send(
            SongDetailResultIntent.DataLoaded(
                "Hit Song $songId",
                "Famous Artist",
                "https://media.example/mock/song_cover.jpg",
                works,
            ),
        )
    }
}
