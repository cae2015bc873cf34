/*
 * Holds an immutable snapshot of one music handoff task: its phase, progress counters, chosen
 * music and failure details. The defaults describe an idle task with nothing selected. isBusy is
 * true only when the phase is one of the seven in-progress phases listed below.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.ui.widgets.music.MusicItem

data class FastMusicHandoffState(
    val taskId: String? = null,
    val phase: FastMusicHandoffStatus = FastMusicHandoffStatus.IDLE,
    val fileName: String? = null,
    val progress: Int = 0,
    val currentOrder: Int? = null,
    val allOrder: Int? = null,
    val music: MusicItem? = null,
    val errorMessage: String? = null,
    val failure: AccessType? = null,
) {
    /**
     * True while the handoff is in one of the in-progress phases.
     */
    val isBusy: Boolean
        get() = phase in busyPhases

    private companion object {
        /**
         * IDLE and every phase left out of this set make isBusy false.
         */
        val busyPhases = setOf(
            FastMusicHandoffStatus.RESOLVING_URL,
            FastMusicHandoffStatus.SAVING_URL,
            FastMusicHandoffStatus.ANALYZING,
            FastMusicHandoffStatus.VALIDATING,
            FastMusicHandoffStatus.REQUESTING_SIGN,
            FastMusicHandoffStatus.UPLOADING,
            FastMusicHandoffStatus.FINALIZING,
        )
    }
}
