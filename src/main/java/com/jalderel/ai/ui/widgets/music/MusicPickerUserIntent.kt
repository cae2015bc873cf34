/*
 * Declares the closed set of actions a music picker can send through the MVI UserIntent contract.
 * These cover login and premium state, source and platform choice, search and paging, preview
 * playback, track selection panels, audio uploads tracked by task id, and trim and duration
 * settings. Each action is a data class or data object carrying only the values it needs.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import app.music.MusicPlatformOption
import app.music.PlatformType
import trim.TimeRange

/**
 * Because the class is sealed, a when over it must cover every subclass, so adding an intent makes
 * every exhaustive when fail to compile until it handles the new case.
 */
sealed class MusicPickerUserIntent : UserIntent {
    /**
     * With the defaults, LoadInitial(isLoggedIn = true) gives fastMode false, isPremium false and
     * explicitMaxDurationSec null; equality compares all four fields.
     */
    data class LoadInitial(
        val isLoggedIn: Boolean,
        val fastMode: Boolean = false,
        val isPremium: Boolean = false,
        val explicitMaxDurationSec: Float? = null,
    ) : MusicPickerUserIntent()
    data class LoginStateChanged(val isLoggedIn: Boolean) : MusicPickerUserIntent()
    /**
     * A data object is a single instance whose toString prints its name, so intents with no
     * payload need no allocation.
     */
    data object LogInTapped : MusicPickerUserIntent()
    data class PremiumStateChanged(val isPremium: Boolean) : MusicPickerUserIntent()
    data class SwitchSourceTab(val tab: SourceTab) : MusicPickerUserIntent()
    data class SwitchListSection(val section: ListSection) : MusicPickerUserIntent()
    data class Search(val keyword: String) : MusicPickerUserIntent()
    data class SelectMusic(val music: MusicItem) : MusicPickerUserIntent()
    /**
     * The id is a String here, while ItemAppeared carries a Long musicId, so the two cannot be
     * compared without conversion.
     */
    data class TogglePlay(val musicId: String) : MusicPickerUserIntent()
    data object LoadMore : MusicPickerUserIntent()
    data object Confirm : MusicPickerUserIntent()
    data object Skip : MusicPickerUserIntent()
    data class SelectPlatform(val platform: PlatformType) : MusicPickerUserIntent()
    data class PasteLink(val link: String) : MusicPickerUserIntent()
    data class TrimRangeChanged(val range: TimeRange) : MusicPickerUserIntent()
    /** 点选一首歌，range 为可选的裁剪范围。 */
    data class TrackTapped(val trackId: String, val currentTimeRange: TimeRange? = null) : MusicPickerUserIntent()
    data class SelectFastPlatform(val platform: MusicPlatformOption) : MusicPickerUserIntent()
    /** 进入选中面板。 */
    data class EnterSelectedPanel(val trackId: String) : MusicPickerUserIntent()
    data object ConfirmSelection : MusicPickerUserIntent()
    data object CancelSelection : MusicPickerUserIntent()
    data class SelectFastUserAudio(
        val pendingId: String,
        val track: FastMusicTrack,
    ) : MusicPickerUserIntent()
    data class UploadStarted(val fileName: String, val placeholderId: String) : MusicPickerUserIntent()
    data class FastUploadStarted(val taskId: String, val fileName: String) : MusicPickerUserIntent()
    data class FastUploadProgress(val taskId: String, val percent: Int) : MusicPickerUserIntent()
    data class FastUploadStageChanged(val taskId: String, val status: MusicUploadStatus) : MusicPickerUserIntent()
    /**
     * The retryable flag travels with the error code and message, and all four fields take part in
     * equality.
     */
    data class FastUploadFailed(
        val taskId: String,
        val code: String,
        val message: String,
        val retryable: Boolean,
    ) : MusicPickerUserIntent()
    data object ClearFastUpload : MusicPickerUserIntent()
    data object CloseSelectedOverlayTapped : MusicPickerUserIntent()
    data object CancelSelectedTapped : MusicPickerUserIntent()
    data object ConfirmSelectedTapped : MusicPickerUserIntent()
    data class ItemAppeared(val musicId: Long) : MusicPickerUserIntent()
    /** 重试趋势榜加载。 */
    data object RetryTrending : MusicPickerUserIntent()
    /** 重试「上次使用」加载 */
    data object RetryUsedTracks : MusicPickerUserIntent()
    /** 设定时长预设 */
    data class SetDurationPreset(val sec: Int) : MusicPickerUserIntent()
    /** 自定义时长 */
    data class SetCustomDuration(val seconds: Int) : MusicPickerUserIntent()
    /** 停止预览 */
    data object StopPreview : MusicPickerUserIntent()
    /** 切换缩放级别 */
    data class SetZoomLevel(val level: Float) : MusicPickerUserIntent()
    /**
     * Start and end are whole seconds, unlike SeekTo, which takes fractional seconds as a Float.
     */
    data class SetTimeRange(val startSec: Int, val endSec: Int) : MusicPickerUserIntent()
    /** 切换是否显示时间范围选取 */
    data class SetShowTimeRangeSelector(val enabled: Boolean) : MusicPickerUserIntent()
    /** Seek 播放头（秒） */
    data class SeekTo(val sec: Float) : MusicPickerUserIntent()
    /**
     * Equality includes generation, so two commits of the same range with generations 3 and 4
     * compare unequal.
     */
    data class CommitFastTrimRange(val generation: Long, val range: TimeRange) : MusicPickerUserIntent()
    /**
     * The duration is in milliseconds as a Long, while SetDurationPreset and SetCustomDuration use
     * whole seconds.
     */
    data class ApplyDefaultTrim(val durationMs: Long) : MusicPickerUserIntent()
    data class RestoreTrimRange(val range: TimeRange) : MusicPickerUserIntent()
}
