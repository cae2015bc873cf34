/*
 * Declares the closed set of result messages for the music picker, each implementing ResultIntent
 * and carrying the payload of one outcome, such as tracks loaded, a fetch failed, a link resolved,
 * a waveform update or a save outcome. Success and failure cases come in pairs, with each failure
 * carrying an error string or the id it concerns.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.spec.fast.music.FastMusicPlatformConfig
import com.jalderel.ai.spec.fast.waveform.AudioWaveformResult
import com.jalderel.ai.spec.music.MusicInfo
import com.jalderel.ai.spec.music.MusicPlatformConfig
import app.player.state.PlaybackState

/**
 * Being sealed, a when over these subtypes can be exhaustive without an else branch.
 */
sealed class MusicPickerResultIntent : ResultIntent {
    data class PlayerStateChanged(val playback: PlaybackState) : MusicPickerResultIntent()
    data class LoadFailed(val error: String) : MusicPickerResultIntent()

    data class UsedTracksLoaded(val items: List<MusicItem>) : MusicPickerResultIntent()
    /**
     * Unlike LoadFailed, the error here may be null.
     */
    data class UsedTracksFetchFailed(val error: String?) : MusicPickerResultIntent()
    /**
     * The cursor is nullable, and hasMore is a separate flag.
     */
    data class TrendingTracksLoaded(
        val items: List<MusicItem>,
        val cursor: String?,
        val hasMore: Boolean,
    ) : MusicPickerResultIntent()

    data class TrendingFetchFailed(val error: String?) : MusicPickerResultIntent()
    /**
     * Keyed by musicId so the duration, or its failure, applies to a single item.
     */
    data class ItemDurationLoaded(val musicId: Long, val durationMs: Long) : MusicPickerResultIntent()
    data class ItemDurationFailed(val musicId: Long) : MusicPickerResultIntent()
    data class LinkResolved(val music: MusicItem) : MusicPickerResultIntent()
    data class PlatformConfigsLoaded(val configs: List<MusicPlatformConfig>) : MusicPickerResultIntent()
    data class FastPlatformConfigsLoaded(
        val configs: List<FastMusicPlatformConfig>,
        val allLabel: String,
    ) : MusicPickerResultIntent()
    data class FastPlatformConfigLoadFailed(val error: String?) : MusicPickerResultIntent()
    data class FastUploadCompleted(
        val taskId: String,
        val musicId: Long,
        val name: String,
        val copyUrl: String,
        val durationMs: Long,
        val artist: String,
        val coverUrl: String,
    ) : MusicPickerResultIntent()
    /**
     * The three waveform results share the sourceIdentity and generation pair, so loading, loaded
     * and failed for one request can be matched with each other.
     */
    data class FastWaveformLoading(
        val sourceIdentity: String,
        val generation: Long,
    ) : MusicPickerResultIntent()
    data class FastWaveformLoaded(
        val sourceIdentity: String,
        val generation: Long,
        val waveform: AudioWaveformResult,
    ) : MusicPickerResultIntent()
    data class FastWaveformFailed(
        val sourceIdentity: String,
        val generation: Long,
    ) : MusicPickerResultIntent()
    data class MusicInfoFetched(val info: MusicInfo) : MusicPickerResultIntent()
    data class MusicInfoFetchFailed(val musicId: Long, val error: String?) : MusicPickerResultIntent()
    /**
     * Only pendingId and musicId are required. Ready defaults to false and the other fields
     * default to null when not supplied.
     */
    data class MusicSavedSuccess(
        val pendingId: String,
        val musicId: Long,
        val ready: Boolean = false,
        val copyUrl: String? = null,
        val durationMs: Long? = null,
        val artist: String? = null,
        val coverUrl: String? = null,
    ) : MusicPickerResultIntent()
    /**
     * Shares pendingId with MusicSavedSuccess, so both outcomes of one save carry the same key.
     */
    data class MusicSaveFailed(val pendingId: String, val error: String?) : MusicPickerResultIntent()
}
