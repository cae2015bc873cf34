/*
 * Holds one immutable snapshot of the music picker's state and derives display values from it.
 * filteredTracks narrows the chosen list by keyword and then by platform, and fills missing
 * durations from durationCache. In fast mode the working trim range comes from pendingTrimRange
 * and falls back to trimRange; activeTrimRange, customRange and timeRange() all return that same
 * value. The derived properties read selectedTrack's track first and fall back to selectedMusic.
 * Because every property is a val, a change means building a new instance, for example with the
 * data-class copy.
 */
package com.jalderel.ai.ui.widgets.music

import app.music.PlatformType
import trim.TimeRange as TrimRange

/**
 * 音乐选择器的状态。
 */
data class MusicPickerState(
    val fastMode: Boolean,
    val isPremium: Boolean,
    val fastExplicitMaxDurationSec: Float?,
    val sourceTab: SourceTab,
    val listSection: ListSection,
    val selectedPlatform: PlatformType,
    val recommendedMusics: List<MusicTrack>,
    val usedMusics: List<MusicTrack>,
    val searchKeyword: String,
    val searchResults: List<MusicTrack>,
    val isSearching: Boolean,
    val selectedMusic: MusicTrack?,
    val timeRange: TimeRange?,
    val showTimeRangeSelector: Boolean,
    val isPlaying: Boolean,
    val playingMusicId: String?,
    val cursor: String?,
    val hasMore: Boolean,
    val pastedLink: String,
    val fastLocalUpload: UploadState,
    val isLoggedIn: Boolean,
    val platformConfigs: List<Any>,
    val fastPlatformOptions: List<String>,
    val fastSelectedPlatformCode: String,
    val fastPlatformConfigState: FastPlatformConfigState,
    val fastPlatformConfigError: String?,
    val usedTracksError: String?,
    val trendingError: String?,
    val trendingLoading: Boolean,
    val lastTrendingFetchAt: Long,
    val usedTracksLoaded: Boolean,
    val selectedTrack: SelectedTrack?,
    val durationCache: Map<Long, Long>,
    val currentlyPlayingTrackId: String?,
    val previewTrackId: String?,
    val playerPosition: Long,
    val selectedTrackId: String?,
    val waveformHeights: List<Float>,
    val trimRange: TrimRange,
    val pendingTrimRange: TrimRange?,
    val fastSelectionGeneration: Long,
    val fastAudioSourceIdentity: String?,
    val fastPendingInitialRange: TrimRange?,
    val fastInitialRegionAppliedSource: String?,
    val trimRangeUserSet: Boolean,
    val zoomLevel: Float,
    val durationPresetSec: Int,
    val fastWaveform: PickerMarker,
    val panelMode: PanelMode,
    val bottomMode: BottomMode,
) {

    /**
     * 按当前列表分区、搜索关键词和平台过滤曲目,
     * 并用 durationCache 补齐缺失的时长。
     */
    fun filteredTracks(): List<MusicTrack> {
        // Only the USED section reads usedMusics; every other section reads recommendedMusics, and
        // searchResults is never used here.
        val sourceTracks = when (listSection) {
            ListSection.USED -> usedMusics
            else -> recommendedMusics
        }
        // Trimming means " rock " matches like "rock", and a keyword of only spaces counts as
        // blank, so the list is not filtered by keyword.
        val keyword = searchKeyword.trim()
        val keywordMatched = if (keyword.isBlank()) {
            sourceTracks
        } else {
            // Matching is a case-insensitive substring test on the title or the artist, so "BEA"
            // matches a title "Beat".
            sourceTracks.filter { track ->
                track.title.contains(keyword, ignoreCase = true) ||
                    track.artist.contains(keyword, ignoreCase = true)
            }
        }
        val effectivePlatformScope = if (fastMode) {
            // In fast mode, "ALL" in any letter case becomes null, which turns the platform filter
            // off; any other code is kept as the filter.
            fastSelectedPlatformCode.takeUnless { it.equals("ALL", ignoreCase = true) }
        } else {
            // Outside fast mode, the filter is selectedPlatform.code, and no "ALL" check is made.
            selectedPlatform.code
        }
        // When a filter is set, tracks whose platform is null are dropped, and the comparison
        // ignores case; a null filter keeps the keyword-matched list as it is.
        val platformMatched = effectivePlatformScope?.let { targetPlatform ->
            keywordMatched.filter { track -> track.platform?.equals(targetPlatform, ignoreCase = true) == true }
        } ?: keywordMatched
        // With an empty cache the mapping is skipped and the filtered list is returned unchanged.
        return if (durationCache.isEmpty()) {
            platformMatched
        } else {
            platformMatched.map { track ->
                if (track.durationMs > 0L) {
                    // A positive duration already on the track takes priority over the cache.
                    track
                } else {
                    // The cache is keyed by Long, so only numeric ids can hit it: id "42" with
                    // cache {42: 180000} gives 180000, while id "abc" gives 0.
                    val cached = track.id.toLongOrNull()?.let { durationCache[it] } ?: 0L
                    // The track is copied only for a positive cached value; otherwise it stays at
                    // its non-positive duration.
                    if (cached > 0L) track.copy(durationMs = cached) else track
                }
            }
        }
    }

    /**
     * 显式传入的有效上限(有限且大于 0)至少取 10 秒;
     * 未传入时会员为 360 秒,否则为 15 秒。
     */
    fun effectiveMaxDuration(): Float {
        // NaN, infinite, zero and negative values are discarded, so they act as if no explicit
        // limit were given.
        val explicit = fastExplicitMaxDurationSec
            ?.takeIf { it.isFinite() && it > 0f }
        return when {
            // A valid explicit limit wins even for premium users and has a floor but no upper
            // limit: 4f gives 10f, and 30f stays 30f.
            explicit != null -> explicit.coerceAtLeast(10f)
            // The premium value applies only when there is no valid explicit limit.
            isPremium -> 360f
            else -> 15f
        }
    }

    /**
     * Fast 模式下优先读 pendingTrimRange,否则读 trimRange。
     */
    fun activeTrimRange(): TrimRange =
        if (fastMode) pendingTrimRange ?: trimRange else trimRange

    /** Every loaded track: trending, used and search results. */
    val tracks: List<MusicTrack> get() = recommendedMusics + usedMusics + searchResults

    /** A track picked but still being saved or recognised. */
    val pendingSelection: SelectedTrack? get() = selectedTrack

    /** Length of the selected source in seconds, or null while unknown. */
    val maxDurationSec: Float?
        get() = (selectedTrack?.track ?: selectedMusic)?.durationMs?.takeIf { it > 0L }?.let { it / 1000f }

    /** The chosen duration preset: 0 is the full track and -1 a custom length. */
    val selectedDuration: Int get() = durationPresetSec

    // Returns the same value as activeTrimRange, so fast mode shows the pending range here too.
    fun customRange(): TrimRange = activeTrimRange()

    // This function is separate from the nullable timeRange property: it returns the active trim
    // range, not that property.
    fun timeRange(): TrimRange = activeTrimRange()

    /** The preview track is playing now. */
    val isPreviewing: Boolean get() = isPlaying && previewTrackId != null && currentlyPlayingTrackId == previewTrackId

    /** The selected track has audio that can be previewed. */
    val canPreview: Boolean get() = (selectedTrack?.track ?: selectedMusic)?.url?.isNotBlank() == true

    /** A selection can be confirmed once its track is recognised (status 9) or a catalogue track is chosen. */
    val canSelect: Boolean get() = selectedTrack?.status == 9 || (selectedTrack == null && selectedMusic != null)

    // Replaces the generated toString and writes the constructor properties out by hand, so a new
    // property shows up here only if it is added to this string.
    override fun toString(): String {
        // fastUrlError 恒为 null
        return "MusicPickerState(" +
                "fastMode=$fastMode, isPremium=$isPremium, " +
                "fastExplicitMaxDurationSec=$fastExplicitMaxDurationSec, " +
                "sourceTab=$sourceTab, listSection=$listSection, selectedPlatform=$selectedPlatform, " +
                "recommendedMusics=$recommendedMusics, usedMusics=$usedMusics, " +
                "searchKeyword=$searchKeyword, searchResults=$searchResults, " +
                "isSearching=$isSearching, selectedMusic=$selectedMusic, " +
                "timeRange=$timeRange, showTimeRangeSelector=$showTimeRangeSelector, " +
                "isPlaying=$isPlaying, playingMusicId=$playingMusicId, " +
                "cursor=$cursor, hasMore=$hasMore, " +
                "pastedLink=$pastedLink, fastUrlError=null, " +
                "fastLocalUpload=$fastLocalUpload, isLoggedIn=$isLoggedIn, " +
                "platformConfigs=$platformConfigs, " +
                "fastPlatformOptions=$fastPlatformOptions, " +
                "fastSelectedPlatformCode=$fastSelectedPlatformCode, " +
                "fastPlatformConfigState=$fastPlatformConfigState, " +
                "fastPlatformConfigError=$fastPlatformConfigError, " +
                "usedTracksError=$usedTracksError, trendingError=$trendingError, " +
                "trendingLoading=$trendingLoading, lastTrendingFetchAt=$lastTrendingFetchAt, " +
                "usedTracksLoaded=$usedTracksLoaded, " +
                "selectedTrack=$selectedTrack, " +
                "durationCache=$durationCache, currentlyPlayingTrackId=$currentlyPlayingTrackId, " +
                "previewTrackId=$previewTrackId, " +
                "playerPosition=$playerPosition, selectedTrackId=$selectedTrackId, " +
                "waveformHeights=$waveformHeights, " +
                "trimRange=$trimRange, pendingTrimRange=$pendingTrimRange, " +
                "fastSelectionGeneration=$fastSelectionGeneration, fastAudioSourceIdentity=$fastAudioSourceIdentity, " +
                "fastPendingInitialRange=$fastPendingInitialRange, " +
                "fastInitialRegionAppliedSource=$fastInitialRegionAppliedSource, " +
                "trimRangeUserSet=$trimRangeUserSet, zoomLevel=$zoomLevel, " +
                "durationPresetSec=$durationPresetSec, fastWaveform=$fastWaveform, " +
                "panelMode=$panelMode, bottomMode=$bottomMode)"
    }
}
