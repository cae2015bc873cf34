/*
 * Lists the commands of the work detail screen, each carrying the ids or data its request needs.
 */
package com.jalderel.ai.feature.detail

import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.discover.MvAction

sealed class WorkDetailCommand : Command {
    data class FetchDetail(val workId: Long) : WorkDetailCommand()
    data class ToggleLike(val mvId: Long, val targetLiked: Boolean) : WorkDetailCommand()
    data class TrackBehavior(val mvId: Long, val action: MvAction) : WorkDetailCommand()
    /**
     * Unlike the numeric ids of the other commands, the work id here is a String.
     */
    data class SubmitReport(val workId: String, val reasonCode: String) : WorkDetailCommand()
    data class Download(val videoUrl: String, val fileName: String) : WorkDetailCommand()
}
