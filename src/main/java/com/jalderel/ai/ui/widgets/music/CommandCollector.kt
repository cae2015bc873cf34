/*
 * Routes each command from the picker's store either to the fragment or to the shared
 * AudioPreviewPool player. Fetches are launched into the given scope, so emit returns at once.
 * Uploads and the fast-trim commit run in the fragment's view lifecycleScope, and each cancels the
 * job it replaces, so at most one runs per job field. Playback commands act on the pool's lazily
 * built ExoPlayer and its state flow inline. Fast mode turns off link saving, polling and range
 * handling, and widens the stop cleanup.
 */
package com.jalderel.ai.ui.widgets.music

import android.content.Intent
import android.media.AudioManager
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import app.player.state.AudioPreviewPool
import app.player.state.Loading
import app.player.state.Paused
import app.player.state.Playing
import com.jalderel.ai.mvi.Command
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.ceil

/**
 * 处理来自 Store 的 Command。
 * 负责路由和分发指令到各个业务领域。
 */
class CommandCollector(
    private val scope: CoroutineScope,
    private val fragment: MusicPickerFragment
) : FlowCollector<Command> {

    /**
     * Commands arrive one at a time in flow order. Launched cases return at once; every other case
     * finishes before the next command is handled, and unmatched commands fall through to the
     * empty else.
     */
    override suspend fun emit(value: Command) {
        when (value) {
            // discovery lane
            is MusicPickerCommand.FetchPlatformConfigs -> {
                // Launched rather than awaited, so a slow config, trending or used-track fetch
                // cannot hold back later playback commands.
                scope.launch { fragment.loadPlatformConfigs() }
            }
            is MusicPickerCommand.FetchTrending -> {
                scope.launch { fragment.loadTrendingTracks(value) }
            }
            is MusicPickerCommand.FetchUsedTracks -> {
                scope.launch { fragment.loadUsedTracks(value) }
            }
            is MusicPickerCommand.SaveMusicByUrl -> {
                // Pasted links are ignored in fast mode.
                if (!fragment.isFastMode) {
                    // Cancelling first keeps a single upload in flight. This field is shared with
                    // SaveMusicByUserAsset and is cleared by StopPollingMusicInfo, and the launch
                    // ends with the fragment's view lifecycle.
                    fragment.uploadJob?.cancel()
                    fragment.uploadJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.submitPastedLink(value)
                    }
                }
            }
            is MusicPickerCommand.SaveMusicByUserAsset -> {
                fragment.uploadJob?.cancel()
                fragment.uploadJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.saveUserAsset(value)
                }
            }
            is MusicPickerCommand.StartPollingMusicInfo -> {
                if (!fragment.isFastMode) fragment.startDurationPolling(value.musicId)
            }
            is MusicPickerCommand.StopPollingMusicInfo -> {
                // Both job fields are nulled after cancelling, so later null checks see no job.
                // Fast mode also drops the pending fast-trim job, clears the waveform session and
                // stops the preview pool.
                fragment.uploadJob?.cancel()
                fragment.uploadJob = null
                fragment.durationJob?.cancel()
                fragment.durationJob = null
                if (fragment.isFastMode) {
                    fragment.trendingRetryJob?.cancel()
                    fragment.trendingRetryJob = null
                    fragment.waveformController.reset()
                    AudioPreviewPool.stop()
                }
            }
            is MusicPickerCommand.FetchItemDuration -> {
                scope.launch { fragment.loadItemDuration(value) }
            }

            // system lane
            is MusicPickerCommand.TriggerLogin -> {
                // The login action is limited to this app's own package; NEW_TASK lets it start
                // from this context.
                val intent = Intent("com.jalderel.ai.ACTION_LOGIN")
                    .setPackage(fragment.requireContext().packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                fragment.startActivity(intent)
            }

            // playback lane
            is MusicPickerCommand.PlayTrack -> {
                // Fast mode plays the whole track, so the range is ignored.
                val range = value.range.takeIf { !fragment.isFastMode }
                val id = value.id
                val url = value.url
                // An uninitialised pool throws here, and the exception leaves emit.
                val context = AudioPreviewPool.appContext
                    ?: throw IllegalStateException("AudioPreviewPool.init(context) must be called once before play(). Call from Application.onCreate.")
                // The player is built on the first play or preload, and its listener is attached
                // only at that moment; Preload shares this same path.
                if (AudioPreviewPool.player == null) {
                    val player = ExoPlayer.Builder(context).build()
                    player.addListener(AudioPreviewPool.playerListener)
                    AudioPreviewPool.player = player
                }
                // Playing an id that is already loaded or preloaded skips setMediaItem and prepare
                // and does not publish Loading, so playback resumes where the playhead is. The
                // range is still replaced every time, with null in fast mode.
                val sameTrack = AudioPreviewPool.currentTrackId == id
                AudioPreviewPool.range = range
                if (!sameTrack) {
                    AudioPreviewPool.player?.setMediaItem(MediaItem.fromUri(url))
                    AudioPreviewPool.player?.prepare()
                    AudioPreviewPool.currentTrackId = id
                    AudioPreviewPool.state.value = Loading(id)
                }
                if (range != null) {
                    // With startSec 12, startMs is 12000. A playhead at 11900 (100 ms away) is
                    // left alone; a fresh item at 0 is 12000 away and seeks.
                    val startMs = (range.startSec * 1000).toLong()
                    val positionMs = AudioPreviewPool.player?.currentPosition ?: 0L
                    // Only seek when the playhead is noticeably away from the range start.
                    if (abs(positionMs - startMs) > 250L) {
                        AudioPreviewPool.player?.seekTo(startMs)
                    }
                }
                // Focus is only requested while not held, and the granted flag is stored for later
                // plays. With no audio manager or focus request, the flag stays false; play()
                // below is called either way.
                if (!AudioPreviewPool.hasAudioFocus) {
                    val audioManager = AudioPreviewPool.audioManager
                    if (audioManager != null) {
                        val focusRequest = AudioPreviewPool.focusRequest
                        if (focusRequest != null) {
                            AudioPreviewPool.hasAudioFocus =
                                audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                        }
                    }
                }
                AudioPreviewPool.player?.play()
            }
            is MusicPickerCommand.Preload -> {
                val id = value.id
                val url = value.url
                // A blank URL makes the preload a no-op.
                if (url.isNotBlank()) {
                    val context = AudioPreviewPool.appContext
                        ?: throw IllegalStateException("AudioPreviewPool.init(context) must be called once before play(). Call from Application.onCreate.")
                    if (AudioPreviewPool.player == null) {
                        val player = ExoPlayer.Builder(context).build()
                        player.addListener(AudioPreviewPool.playerListener)
                        AudioPreviewPool.player = player
                    }
                    // With playWhenReady false, prepare buffers without starting. No state or
                    // focus is touched, so a later PlayTrack for this id takes the sameTrack path;
                    // the range is cleared for that play to set.
                    if (AudioPreviewPool.currentTrackId != id) {
                        AudioPreviewPool.player?.playWhenReady = false
                        AudioPreviewPool.player?.setMediaItem(MediaItem.fromUri(url))
                        AudioPreviewPool.player?.prepare()
                        AudioPreviewPool.currentTrackId = id
                        AudioPreviewPool.range = null
                    }
                }
            }
            is MusicPickerCommand.UpdatePlayerRange -> {
                // Range edits are ignored in fast mode.
                if (!fragment.isFastMode) {
                    val range = value.range
                    // The range is stored even when paused or null; the seek and ticker restart
                    // below happen only while playing.
                    AudioPreviewPool.range = range
                    val player = AudioPreviewPool.player
                    // Removing the callback first leaves one pending ticker post, rescheduled 50
                    // ms out.
                    if (player != null && range != null && player.isPlaying) {
                        val handler = AudioPreviewPool.handler
                        val rangeTicker = AudioPreviewPool.rangeTicker
                        handler.removeCallbacks(rangeTicker)
                        handler.postDelayed(rangeTicker, 50L)
                        // For a range from 10 to 20 s, a playhead at 20000 or 9000 seeks to 10000,
                        // while one at 15000 stays.
                        val startMs = (range.startSec * 1000f).toLong()
                        val endMs = (range.endSec * 1000f).toLong()
                        val positionMs = player.currentPosition
                        // Jump back to the range start when the playhead is outside the range.
                        if (positionMs >= endMs || positionMs < startMs) {
                            player.seekTo(startMs)
                        }
                    }
                }
            }
            is MusicPickerCommand.DebounceFastTrimCommit -> {
                // Each commit cancels the one before it, so only the latest can finish. The field
                // is shared with stop and confirm, which cancel it too.
                fragment.trendingRetryJob?.cancel()
                fragment.trendingRetryJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.debounceFastTrim(value)
                }
            }
            MusicPickerCommand.PausePlayer -> {
                AudioPreviewPool.pause()
            }
            is MusicPickerCommand.StopPlayer -> {
                val resetToStart = value.resetToStart
                // The position is read after pause, so Paused holds where playback stopped, or
                // null when there is no player.
                AudioPreviewPool.player?.pause()
                if (resetToStart) {
                    AudioPreviewPool.player?.seekTo(0L)
                }
                AudioPreviewPool.stopRangeTicker()
                val trackId = AudioPreviewPool.currentTrackId
                // Nothing is published when no track has been loaded.
                if (trackId != null) {
                    val positionMs = if (resetToStart) 0L else AudioPreviewPool.player?.currentPosition
                    AudioPreviewPool.state.value = Paused(trackId, positionMs)
                }
            }
            is MusicPickerCommand.SeekPlayer -> {
                val sec = value.sec
                val player = AudioPreviewPool.player
                if (player != null) {
                    // A negative time is clamped: sec -2 gives -2000 and seeks to 0; sec 7 seeks
                    // to 7000.
                    val positionMs = (sec * 1000f).toLong().coerceAtLeast(0L)
                    player.seekTo(positionMs)
                    val trackId = AudioPreviewPool.currentTrackId
                    if (trackId != null) {
                        // State follows whether the player is playing at the moment of the seek;
                        // nothing is published without a player.
                        AudioPreviewPool.state.value = if (player.isPlaying) {
                            Playing(trackId, positionMs)
                        } else {
                            Paused(trackId, positionMs)
                        }
                    }
                }
            }

            // lifecycle lane
            is MusicPickerCommand.ConfirmAndFinish -> {
                // This stops a pending fast-trim commit from running after the pick is confirmed.
                fragment.trendingRetryJob?.cancel()
                fragment.trendingRetryJob = null
                // Pause only, so the current preview position is kept.
                AudioPreviewPool.pause()
                // The track list is searched before the pending selection. If neither matches
                // trackId, the picker finishes without a result.
                val state = fragment.store.state.value
                val selectedTrack = state.tracks.firstOrNull { it.id == value.trackId }
                    ?: state.pendingSelection?.track?.takeIf { it.id == value.trackId }
                if (selectedTrack != null) {
                    // A list row may have no duration yet (trending rows come without one): the
                    // picker's own lookup runs for the picked song first, and a range never set
                    // becomes the default trim over its length (as ApplyDefaultTrim cuts it).
                    val durationMs = selectedTrack.durationMs.takeIf { it > 0L }
                        ?: selectedTrack.id.toLongOrNull()?.let { state.durationCache[it] ?: fragment.loadItemDuration(it) } ?: 0L
                    // A range whose end is not past its start gets the default length instead. At
                    // 45000 ms, normal mode keeps 45000 and fast mode caps it at 10000; a duration
                    // of 0 gives 0.
                    val trimEndMs = if (value.trimEndMs > value.trimStartMs) value.trimEndMs else minOf(durationMs, if (state.fastMode) 10_000L else 60_000L)
                    // Seconds round outward, so they cover the millisecond range: trimStart 1500
                    // gives 1, and trimEnd 45200 gives 46.
                    val startSec = (value.trimStartMs / 1000L).toInt()
                    val endSec = ceil((trimEndMs.toDouble()) / 1000.0).toInt()
                    fragment.returnSelectedMusic(
                        selectedTrack.copy(durationMs = durationMs),
                        TimeRange(startSec, endSec, value.trimStartMs, trimEndMs)
                    )
                } else {
                    // There is no match, so nothing is returned.
                    fragment.finishPicker()
                }
            }
            else -> {}
        }
    }
}
