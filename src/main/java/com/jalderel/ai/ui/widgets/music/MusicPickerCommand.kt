/*
 * Sealed set of command objects a music picker uses to request list and platform-config fetches,
 * player control, saving and polling tracks, login and final confirmation. Each case only carries
 * data, and because the hierarchy is sealed, a when over MusicPickerCommand can be checked for
 * exhaustiveness.
 */
package com.jalderel.ai.ui.widgets.music

import app.player.state.PlaybackRange
import trim.TimeRange
import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.fast.music.FastMusicTrack

sealed class MusicPickerCommand : Command {
    data class FetchTrending(val anchor: String?, val platform: String?) : MusicPickerCommand()
    data class FetchUsedTracks(val anchor: String?) : MusicPickerCommand()
    data object FetchPlatformConfigs : MusicPickerCommand()

    data class PlayTrack(val id: String, val url: String, val range: PlaybackRange?) : MusicPickerCommand()
    data class UpdatePlayerRange(val range: PlaybackRange) : MusicPickerCommand()

    // generation lets a debounced trim commit be matched against the latest edit
    data class DebounceFastTrimCommit(val generation: Long, val range: TimeRange) : MusicPickerCommand()
    data object PausePlayer : MusicPickerCommand()
    data class SeekPlayer(val sec: Float) : MusicPickerCommand()
    data class StopPlayer(val resetToStart: Boolean) : MusicPickerCommand()
    data class Preload(val id: String, val url: String) : MusicPickerCommand()

    /**
     * This command and StartPollingMusicInfo key on a numeric Long id, while the playback and save
     * commands identify tracks by String ids.
     */
    data class FetchItemDuration(val musicId: Long) : MusicPickerCommand()

    data class SaveMusicByUserAsset(
        val pendingId: String,
        val track: FastMusicTrack
    ) : MusicPickerCommand()

    data class SaveMusicByUrl(val pendingId: String, val url: String) : MusicPickerCommand()

    data class StartPollingMusicInfo(
      val musicId: Long,
    ) : MusicPickerCommand()

    data object StopPollingMusicInfo : MusicPickerCommand()

    data object TriggerLogin : MusicPickerCommand()
    /**
     * The trim bounds here are two plain Long values, not the TimeRange that
     * DebounceFastTrimCommit carries.
     */
    data class ConfirmAndFinish(val trackId: String, val trimStartMs: Long, val trimEndMs: Long) : MusicPickerCommand()
}
