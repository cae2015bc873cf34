/*
 * Reduces music-picker intents into a new MusicPickerState. reduceUser maps each user intent to
 * the next state, plus an optional command and side effects. reduceResult folds the outcome of
 * those commands back in and issues no further command. Two values tie async results to the
 * current pick: fastSelectionGeneration, which is bumped on each new selection, and
 * fastAudioSourceIdentity. Waveform results and debounced trim commits that don't match them are
 * dropped. Pending tracks from links, user audio and uploads enter through recognizing, and save
 * results are later matched to them by pending id. Trending pages use cursor: first-page requests
 * null it so that their result replaces the list, while LoadMore keeps it so that its result
 * appends.
 */
package com.jalderel.ai.ui.widgets.music

import app.music.PlatformType
import app.player.state.Paused
import app.player.state.PlaybackRange
import app.player.state.Playing
import com.jalderel.ai.mvi.Command
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.fast.music.FastMusicTrack
import trim.TimeRange as TrimRange

/**
 * The music picker's store: lists (trending, used), search, selection and preview, trim range,
 * link and upload recognition. Commands go to the fragment's CommandCollector, whose results come
 * back as [MusicPickerResultIntent]s.
 */
class MusicPickerStore : MviStore<MusicPickerState>(initialState()) {

    /**
     * Builds state only; every fetch, save and player action leaves as a command in the
     * ReduceResult. The when subject is a bare cast, not a bound value, so each branch casts
     * intent again to reach its fields, and a non-MusicPickerUserIntent makes the first cast
     * throw.
     */
    override fun reduceUser(state: MusicPickerState, intent: UserIntent): ReduceResult<MusicPickerState> =
        when (intent as MusicPickerUserIntent) {
            is MusicPickerUserIntent.LoadInitial -> {
                // Any earlier list is replaced, because cursor is cleared here and
                // TrendingTracksLoaded treats a null cursor as a first page.
                val i = intent as MusicPickerUserIntent.LoadInitial
                val next = state.copy(
                    isLoggedIn = i.isLoggedIn, fastMode = i.fastMode, isPremium = i.isPremium,
                    fastExplicitMaxDurationSec = i.explicitMaxDurationSec,
                    trendingLoading = true, trendingError = null, cursor = null,
                )
                // platformScope reads next, so the fastMode just received decides the scope. With
                // fastMode true and code "ALL" the scope is null; otherwise it is
                // selectedPlatform.code.
                ReduceResult(next, MusicPickerCommand.FetchTrending(null, next.platformScope()))
            }
            is MusicPickerUserIntent.LoginStateChanged -> {
                // Only the flag's new value matters; a repeated login event just re-runs the
                // Used-list check below.
                val loggedIn = (intent as MusicPickerUserIntent.LoginStateChanged).isLoggedIn
                // Logging out drops the user's used tracks; logging in on the Used list fetches them.
                val next = if (loggedIn) state.copy(isLoggedIn = true)
                else state.copy(isLoggedIn = false, usedMusics = emptyList(), usedTracksLoaded = false)
                // After a logout usedTracksFetch yields null because isLoggedIn is false. After a
                // login it fetches only while the Used section is showing and not yet loaded.
                ReduceResult(next, next.usedTracksFetch())
            }
            // State is left as is; the command does all the work.
            MusicPickerUserIntent.LogInTapped -> ReduceResult(state, MusicPickerCommand.TriggerLogin)
            is MusicPickerUserIntent.PremiumStateChanged ->
                ReduceResult(state.copy(isPremium = (intent as MusicPickerUserIntent.PremiumStateChanged).isPremium))
            is MusicPickerUserIntent.SwitchSourceTab ->
                ReduceResult(state.copy(sourceTab = (intent as MusicPickerUserIntent.SwitchSourceTab).tab))
            is MusicPickerUserIntent.SwitchListSection -> {
                // The section is set before the check, so switching to USED is what can start the
                // one-time fetch.
                val next = state.copy(listSection = (intent as MusicPickerUserIntent.SwitchListSection).section)
                // usedTracksLoaded stops repeat fetches when the user switches back and forth
                // between sections.
                ReduceResult(next, next.usedTracksFetch())
            }
            is MusicPickerUserIntent.Search -> {
                // The keyword is stored untrimmed; searchResults are not touched here.
                val keyword = (intent as MusicPickerUserIntent.Search).keyword
                // A keyword of only spaces, such as "  ", counts as not searching.
                ReduceResult(state.copy(searchKeyword = keyword, isSearching = keyword.isNotBlank()))
            }
            is MusicPickerUserIntent.SelectMusic -> {
                // recognizing puts the item into selectedTrack with a null musicId, bumps the
                // generation and stops playback. No save command is issued for it here.
                val music = (intent as MusicPickerUserIntent.SelectMusic).music
                // The pick shows in the recognition panel until it is saved and ready (status 9).
                ReduceResult(state.recognizing(music).copy(selectedMusic = music, panelMode = PanelMode.SELECTED))
            }
            is MusicPickerUserIntent.TogglePlay -> togglePlay(state, (intent as MusicPickerUserIntent.TogglePlay).musicId, null)
            is MusicPickerUserIntent.TrackTapped -> {
                // Unlike TogglePlay, a tapped track carries its current range, which is forwarded
                // to the player.
                val tap = intent as MusicPickerUserIntent.TrackTapped
                togglePlay(state, tap.trackId, tap.currentTimeRange)
            }
            // All four guards must hold: Trending showing, more pages, no fetch in flight and a
            // cursor from an earlier page. Otherwise the intent is a no-op.
            MusicPickerUserIntent.LoadMore ->
                if (state.listSection == ListSection.TRENDING && state.hasMore && !state.trendingLoading && state.cursor != null) {
                    // The cursor is kept in state, so the result appends to the list rather than
                    // replacing it.
                    ReduceResult(state.copy(trendingLoading = true), MusicPickerCommand.FetchTrending(state.cursor, state.platformScope()))
                } else ReduceResult(state)
            // All three confirm intents share one path.
            MusicPickerUserIntent.Confirm, MusicPickerUserIntent.ConfirmSelection,
            MusicPickerUserIntent.ConfirmSelectedTapped -> confirm(state)
            // Playback is marked stopped at once, and the parent learns of the skip only through
            // the Skipped effect.
            MusicPickerUserIntent.Skip ->
                ReduceResult(state.copy(isPlaying = false), MusicPickerCommand.StopPlayer(false), listOf(MusicPickerSideEffect.Skipped))
            is MusicPickerUserIntent.SelectPlatform -> {
                // In fast mode the fetch scope comes from fastSelectedPlatformCode, so changing
                // selectedPlatform there only records it and fetches nothing.
                val platform = (intent as MusicPickerUserIntent.SelectPlatform).platform
                if (state.fastMode) ReduceResult(state.copy(selectedPlatform = platform)) else {
                    // Resetting cursor and error starts a fresh first page for the new platform.
                    val next = state.copy(selectedPlatform = platform, trendingLoading = true, trendingError = null, cursor = null)
                    ReduceResult(next, MusicPickerCommand.FetchTrending(null, next.platformScope()))
                }
            }
            is MusicPickerUserIntent.SelectFastPlatform -> {
                // Refetches whatever the mode is; the code is stored as-is and only "ALL", in any
                // case, widens the scope to every platform.
                val next = state.copy(
                    fastSelectedPlatformCode = (intent as MusicPickerUserIntent.SelectFastPlatform).platform.code,
                    trendingLoading = true, trendingError = null, cursor = null,
                )
                ReduceResult(next, MusicPickerCommand.FetchTrending(null, next.platformScope()))
            }
            is MusicPickerUserIntent.PasteLink -> {
                // Surrounding whitespace is dropped first, so a paste of only spaces just clears
                // pastedLink and issues no command.
                val link = (intent as MusicPickerUserIntent.PasteLink).link.trim()
                if (link.isEmpty()) ReduceResult(state.copy(pastedLink = "")) else {
                    // The pending id is "link:" followed by the trimmed text. MusicSavedSuccess
                    // and MusicSaveFailed find the selection by this same id.
                    val pendingId = "link:$link"
                    // An empty url keeps togglePlay from playing the pending item; status 0 marks
                    // it as not yet saved.
                    val pending = MusicItem(id = pendingId, title = link, artist = "", url = "", durationMs = 0L, status = 0)
                    ReduceResult(state.recognizing(pending).copy(pastedLink = link), MusicPickerCommand.SaveMusicByUrl(pendingId, link))
                }
            }
            is MusicPickerUserIntent.SelectFastUserAudio -> {
                // The caller supplies pendingId, and the save result must echo it to update this
                // selection.
                val pick = intent as MusicPickerUserIntent.SelectFastUserAudio
                // toMusicItem gives the item pendingId as its id, so the selection and the save
                // command refer to the same id.
                val next = state.recognizing(pick.track.toMusicItem(pick.pendingId)).copy(panelMode = PanelMode.SELECTED)
                ReduceResult(next, MusicPickerCommand.SaveMusicByUserAsset(pick.pendingId, pick.track))
            }
            is MusicPickerUserIntent.UploadStarted -> {
                // Only a placeholder is selected here; no save command is issued for this upload.
                val upload = intent as MusicPickerUserIntent.UploadStarted
                // The file name stands in as the title until the saved track replaces it.
                val pending = MusicItem(id = upload.placeholderId, title = upload.fileName, artist = "", url = "", durationMs = 0L, status = 0)
                ReduceResult(state.recognizing(pending))
            }
            is MusicPickerUserIntent.FastUploadStarted -> {
                // A new UploadState replaces any card shown, so events carrying the previous task
                // id are ignored from now on by withUpload.
                val upload = intent as MusicPickerUserIntent.FastUploadStarted
                // The card starts in CHECKING at 0 percent.
                ReduceResult(state.copy(fastLocalUpload = UploadState(upload.taskId, UploadPhase.CHECKING, 0, upload.fileName)))
            }
            is MusicPickerUserIntent.FastUploadProgress -> {
                // Any progress event moves the phase to UPLOADING.
                val p = intent as MusicPickerUserIntent.FastUploadProgress
                // The percent is clamped: 130 becomes 100 and -5 becomes 0.
                ReduceResult(state.withUpload(p.taskId) { it.copy(phase = UploadPhase.UPLOADING, progress = p.percent.coerceIn(0, 100)) })
            }
            is MusicPickerUserIntent.FastUploadStageChanged -> {
                // The phase is taken as reported, with no check on its order.
                val s = intent as MusicPickerUserIntent.FastUploadStageChanged
                ReduceResult(state.withUpload(s.taskId) { it.copy(phase = s.status) })
            }
            is MusicPickerUserIntent.FastUploadFailed -> {
                // The phase becomes ERROR and the message is kept for the card.
                val f = intent as MusicPickerUserIntent.FastUploadFailed
                ReduceResult(state.withUpload(f.taskId) { it.copy(phase = UploadPhase.ERROR, errorMessage = f.message) })
            }
            // The default UploadState removes the card, and with it the task id that later upload
            // events must match.
            MusicPickerUserIntent.ClearFastUpload -> ReduceResult(state.copy(fastLocalUpload = UploadState()))
            is MusicPickerUserIntent.EnterSelectedPanel ->
                ReduceResult(state.copy(panelMode = PanelMode.SELECTED, selectedTrackId = (intent as MusicPickerUserIntent.EnterSelectedPanel).trackId))
            // All three cancel intents share one path. It clears every selection field and any
            // pending trim edit, then stops the player.
            MusicPickerUserIntent.CancelSelection, MusicPickerUserIntent.CancelSelectedTapped,
            MusicPickerUserIntent.CloseSelectedOverlayTapped -> ReduceResult(
                state.copy(
                    panelMode = PanelMode.LIST, bottomMode = BottomMode.INPUT, selectedTrackId = null,
                    selectedTrack = null, selectedMusic = null, isPlaying = false, previewTrackId = null,
                    currentlyPlayingTrackId = null, pendingTrimRange = null,
                ),
                MusicPickerCommand.StopPlayer(true),
            )
            is MusicPickerUserIntent.ItemAppeared -> {
                // ItemAppeared compares musicId as text against track ids, so musicId 42 matches a
                // track with id "42".
                val musicId = (intent as MusicPickerUserIntent.ItemAppeared).musicId
                // Only tracks without a known duration are asked for one.
                val missing = state.allTracks().any { it.id == musicId.toString() && it.durationMs <= 0L } &&
                    !state.durationCache.containsKey(musicId)
                // Only positive durations are cached, through ItemDurationLoaded. An item answered
                // with 0 is therefore asked for again each time it appears.
                ReduceResult(state, if (missing) MusicPickerCommand.FetchItemDuration(musicId) else null)
            }
            // Like LoadInitial, this clears the cursor so the retried result replaces the list.
            MusicPickerUserIntent.RetryTrending -> {
                // The error is cleared and loading set before the command goes out, so the list
                // shows loading rather than the old error.
                val next = state.copy(trendingLoading = true, trendingError = null, cursor = null)
                // The retry keeps the platform scope currently in state.
                ReduceResult(next, MusicPickerCommand.FetchTrending(null, next.platformScope()))
            }
            // Unlike usedTracksFetch, this retry fetches without checking section or login, and it
            // leaves usedTracksLoaded unchanged.
            MusicPickerUserIntent.RetryUsedTracks ->
                ReduceResult(state.copy(usedTracksError = null), MusicPickerCommand.FetchUsedTracks(null))
            is MusicPickerUserIntent.SetDurationPreset -> setDuration(state, (intent as MusicPickerUserIntent.SetDurationPreset).sec)
            is MusicPickerUserIntent.SetCustomDuration -> setDuration(state, (intent as MusicPickerUserIntent.SetCustomDuration).seconds)
            // Clears the preview ids along with isPlaying, so no row still shows as playing after
            // the stop.
            MusicPickerUserIntent.StopPreview -> ReduceResult(
                state.copy(isPlaying = false, previewTrackId = null, currentlyPlayingTrackId = null),
                MusicPickerCommand.StopPlayer(true),
            )
            is MusicPickerUserIntent.SetZoomLevel -> ReduceResult(state.copy(zoomLevel = (intent as MusicPickerUserIntent.SetZoomLevel).level))
            is MusicPickerUserIntent.SetTimeRange -> {
                // Keeps the whole-second TimeRange and the float TrimRange in step. A range 3..18
                // becomes TrimRange 3.0..18.0, and it is marked user-set so ApplyDefaultTrim won't
                // overwrite it.
                val r = intent as MusicPickerUserIntent.SetTimeRange
                // Neither range is sent to the player here.
                ReduceResult(state.copy(
                    timeRange = TimeRange(r.startSec, r.endSec),
                    trimRange = TrimRange(r.startSec.toFloat(), r.endSec.toFloat()), trimRangeUserSet = true,
                ))
            }
            is MusicPickerUserIntent.SetShowTimeRangeSelector ->
                ReduceResult(state.copy(showTimeRangeSelector = (intent as MusicPickerUserIntent.SetShowTimeRangeSelector).enabled))
            is MusicPickerUserIntent.SeekTo -> {
                // The seek position is mirrored in state before the player reports back.
                val sec = (intent as MusicPickerUserIntent.SeekTo).sec
                // Seconds become milliseconds, truncated: 12.5 becomes 12500.
                ReduceResult(state.copy(playerPosition = (sec * 1000f).toLong()), MusicPickerCommand.SeekPlayer(sec))
            }
            is MusicPickerUserIntent.TrimRangeChanged -> {
                // The generation sent with the debounce is what CommitFastTrimRange later checks.
                val range = (intent as MusicPickerUserIntent.TrimRangeChanged).range
                // Fast mode keeps the edit pending and commits it after a debounce; otherwise it applies at once.
                if (state.fastMode) ReduceResult(
                    state.copy(pendingTrimRange = range, trimRangeUserSet = true),
                    MusicPickerCommand.DebounceFastTrimCommit(state.fastSelectionGeneration, range),
                ) else ReduceResult(
                    state.copy(trimRange = range, trimRangeUserSet = true),
                    MusicPickerCommand.UpdatePlayerRange(PlaybackRange(range.start, range.end)),
                )
            }
            is MusicPickerUserIntent.CommitFastTrimRange -> {
                // For example, an edit to 2..12 followed by 3..13 before the debounce fires leaves
                // 3..13 pending. The commit for 2..12 then fails the range check and changes
                // nothing.
                val c = intent as MusicPickerUserIntent.CommitFastTrimRange
                // A commit from an earlier selection, or of an edit since replaced, is dropped.
                if (c.generation != state.fastSelectionGeneration || c.range != state.pendingTrimRange) ReduceResult(state)
                else ReduceResult(
                    state.copy(trimRange = c.range, pendingTrimRange = null),
                    MusicPickerCommand.UpdatePlayerRange(PlaybackRange(c.range.start, c.range.end)),
                )
            }
            is MusicPickerUserIntent.ApplyDefaultTrim -> {
                // The trim is taken from milliseconds as float seconds, so 45000 becomes 45.
                // Outside fast mode that gives 0..45, because minOf picks the shorter length. An
                // unknown or zero length leaves the range unset.
                val durationSec = (intent as MusicPickerUserIntent.ApplyDefaultTrim).durationMs / 1000f
                // A range the user set is kept; the default runs from 0 to 10 s in fast mode, 60 s otherwise.
                if (state.trimRangeUserSet || durationSec <= 0f) ReduceResult(state)
                else ReduceResult(state.copy(trimRange = TrimRange(0f, minOf(durationSec, if (state.fastMode) 10f else 60f)), pendingTrimRange = null))
            }
            is MusicPickerUserIntent.RestoreTrimRange ->
                ReduceResult(state.copy(trimRange = (intent as MusicPickerUserIntent.RestoreTrimRange).range, pendingTrimRange = null))
        }

    /**
     * Results end here: a TerminalResult carries state and side effects but no command.
     */
    override fun reduceResult(state: MusicPickerState, intent: ResultIntent): TerminalResult<MusicPickerState> =
        when (val r = intent as MusicPickerResultIntent) {
            is MusicPickerResultIntent.PlayerStateChanged -> TerminalResult(
                when (val p = r.playback) {
                    is Playing -> state.copy(isPlaying = true, currentlyPlayingTrackId = p.trackId, playerPosition = p.positionMs)
                    is Paused -> state.copy(isPlaying = false, playerPosition = p.positionMs ?: state.playerPosition)
                    else -> state.copy(isPlaying = false)
                }
            )
            is MusicPickerResultIntent.LoadFailed -> TerminalResult(state, listOf(MusicPickerSideEffect.ShowError(r.error)))
            is MusicPickerResultIntent.UsedTracksLoaded ->
                TerminalResult(state.copy(usedMusics = r.items, usedTracksLoaded = true, usedTracksError = null))
            is MusicPickerResultIntent.UsedTracksFetchFailed -> TerminalResult(state.copy(usedTracksError = r.error ?: ""))
            is MusicPickerResultIntent.TrendingTracksLoaded -> {
                // A first page (no cursor asked) replaces the list; later pages append tracks not yet shown.
                val merged = if (state.cursor == null) r.items
                else state.recommendedMusics + r.items.filter { item -> state.recommendedMusics.none { it.id == item.id } }
                // cursor was cleared by the first-page reducers and kept by LoadMore, which
                // decides between replace and append above. For example, a list [a,b] with the
                // page [b,c] becomes [a,b,c]. The new cursor and hasMore then gate the next
                // LoadMore, and clearing trendingLoading lifts its in-flight guard.
                TerminalResult(state.copy(
                    recommendedMusics = merged, cursor = r.cursor, hasMore = r.hasMore, trendingLoading = false,
                    trendingError = null, lastTrendingFetchAt = System.currentTimeMillis(),
                ))
            }
            is MusicPickerResultIntent.TrendingFetchFailed ->
                TerminalResult(state.copy(trendingLoading = false, trendingError = r.error ?: ""))
            is MusicPickerResultIntent.ItemDurationLoaded ->
                TerminalResult(if (r.durationMs > 0L) state.copy(durationCache = state.durationCache + (r.musicId to r.durationMs)) else state)
            is MusicPickerResultIntent.ItemDurationFailed -> TerminalResult(state)
            is MusicPickerResultIntent.LinkResolved -> TerminalResult(
                state.copy(selectedMusic = r.music, selectedTrackId = r.music.id, panelMode = PanelMode.SELECTED, pastedLink = "")
            )
            is MusicPickerResultIntent.PlatformConfigsLoaded -> TerminalResult(state.copy(platformConfigs = r.configs))
            is MusicPickerResultIntent.FastPlatformConfigsLoaded -> TerminalResult(state.copy(
                fastPlatformOptions = listOf(r.allLabel) + r.configs.filter { it.available == 1 }.mapNotNull { it.desc ?: it.platform },
                fastPlatformConfigState = FastPlatformConfigState.LOADED, fastPlatformConfigError = null,
            ))
            is MusicPickerResultIntent.FastPlatformConfigLoadFailed ->
                TerminalResult(state.copy(fastPlatformConfigState = FastPlatformConfigState.FAILED, fastPlatformConfigError = r.error))
            is MusicPickerResultIntent.FastUploadCompleted -> {
                // Only the upload the card shows completes; the saved track becomes the selection.
                if (r.taskId != state.fastLocalUpload.taskId) TerminalResult(state) else {
                    // The id is the numeric musicId as text, so it matches the selectedTrackId set
                    // just below.
                    val item = MusicItem(r.musicId.toString(), r.name, r.artist, r.copyUrl, r.durationMs, r.coverUrl)
                    // Clears the upload card and makes the saved track the selection. It also
                    // bumps the generation and points the source identity at the new url, so
                    // waveform results for the previous source are dropped. Clearing
                    // trimRangeUserSet lets ApplyDefaultTrim set a fresh range.
                    TerminalResult(state.copy(
                        fastLocalUpload = UploadState(), selectedTrack = SelectedTrack(item, r.musicId, item.status),
                        selectedTrackId = item.id, panelMode = PanelMode.SELECTED,
                        fastSelectionGeneration = state.fastSelectionGeneration + 1, fastAudioSourceIdentity = item.url, fastWaveform = IdleSourceState,
                        trimRangeUserSet = false, pendingTrimRange = null,
                    ))
                }
            }
            is MusicPickerResultIntent.FastWaveformLoading -> TerminalResult(
                if (state.isCurrentSource(r.sourceIdentity, r.generation)) state.copy(fastWaveform = LoadingSourceState(r.sourceIdentity, r.generation)) else state
            )
            is MusicPickerResultIntent.FastWaveformLoaded -> TerminalResult(
                if (state.isCurrentSource(r.sourceIdentity, r.generation)) state.copy(
                    waveformHeights = r.waveform.amplitudes, fastWaveform = WaveformReady(r.sourceIdentity, r.generation, r.waveform),
                ) else state
            )
            is MusicPickerResultIntent.FastWaveformFailed -> TerminalResult(
                if (state.isCurrentSource(r.sourceIdentity, r.generation)) state.copy(
                    waveformHeights = emptyList(), fastWaveform = FailedSourceState(r.sourceIdentity, r.generation),
                ) else state
            )
            is MusicPickerResultIntent.MusicInfoFetched -> {
                // Info is applied only to the selected track with the same musicId.
                val info = r.info
                // Info for any other track, or when nothing is selected, changes nothing.
                val selected = state.selectedTrack?.takeIf { it.musicId == info.musicId } ?: return TerminalResult(state)
                // When not ready, the track keeps its fields. Otherwise each present field
                // overrides, and missing ones keep the old value. duration arrives in seconds, so
                // 30.5 becomes 30500 ms.
                val track = if (!info.isReady) selected.track else selected.track.copy(
                    title = info.name ?: selected.track.title, artist = info.author ?: selected.track.artist,
                    url = info.url ?: selected.track.url, coverUrl = info.coverUrl ?: selected.track.coverUrl,
                    durationMs = info.duration?.let { (it * 1000f).toLong() } ?: selected.track.durationMs,
                    status = info.status,
                )
                // The SelectedTrack status follows info.status even when the track itself was left
                // unchanged.
                TerminalResult(state.copy(selectedTrack = selected.copy(track = track, status = info.status)))
            }
            is MusicPickerResultIntent.MusicInfoFetchFailed -> TerminalResult(
                state.selectedTrack?.takeIf { it.musicId == r.musicId }
                    ?.let { state.copy(selectedTrack = it.copy(status = -1, errorMessage = r.error)) } ?: state
            )
            is MusicPickerResultIntent.MusicSavedSuccess -> {
                // The selection is matched by its pending id. After success its id becomes the
                // musicId text, so a repeated result for the same pending id finds nothing.
                val selected = state.selectedTrack?.takeIf { it.track.id == r.pendingId } ?: return TerminalResult(state)
                // A saved track that is not ready yet stays pending (status 0) until its info is polled.
                val status = if (r.ready) 9 else 0
                // Fields missing from the result keep the pending item's values.
                val track = selected.track.copy(
                    id = r.musicId.toString(), url = r.copyUrl ?: selected.track.url, durationMs = r.durationMs ?: selected.track.durationMs,
                    artist = r.artist ?: selected.track.artist, coverUrl = r.coverUrl ?: selected.track.coverUrl, status = status,
                )
                // selectedTrackId is rewritten only if it still points at the pending id. If the
                // user tapped another track meanwhile, that choice stands.
                TerminalResult(state.copy(
                    selectedTrack = selected.copy(track = track, musicId = r.musicId, status = status),
                    selectedTrackId = if (state.selectedTrackId == r.pendingId) r.musicId.toString() else state.selectedTrackId,
                ))
            }
            is MusicPickerResultIntent.MusicSaveFailed -> {
                // As with success, only the selection still carrying the pending id is changed.
                val selected = state.selectedTrack?.takeIf { it.track.id == r.pendingId } ?: return TerminalResult(state)
                // The selection gets status -1 and the error message. A toast is emitted only when
                // the error text is present.
                TerminalResult(
                    state.copy(selectedTrack = selected.copy(status = -1, errorMessage = r.error)),
                    r.error?.let { listOf(MusicPickerSideEffect.ShowError(it)) } ?: emptyList(),
                )
            }
        }

    /** Tapping the playing track pauses it; tapping another selects it and plays it (within range). */
    private fun togglePlay(state: MusicPickerState, trackId: String, range: TrimRange?): ReduceResult<MusicPickerState> {
        // Pausing needs both a playing player and a matching id; a paused current track falls
        // through and plays again.
        if (state.isPlaying && state.currentlyPlayingTrackId == trackId) {
            // isPlaying is cleared optimistically, and PlayerStateChanged later confirms it.
            return ReduceResult(state.copy(isPlaying = false), MusicPickerCommand.PausePlayer)
        }
        // The search covers every list plus the selection, in that order, so the first match wins
        // when ids repeat.
        val track = state.allTracks().firstOrNull { it.id == trackId }
        // Tracks with no audio yet (pending uploads and links) cannot play.
        if (track == null || track.url.isBlank()) return ReduceResult(state)
        // Replaying the same track keeps its generation and waveform; a different track bumps the
        // generation and resets the waveform to idle.
        val newSelection = state.selectedTrackId != trackId
        // isPlaying and the playing ids are set before the player answers.
        val next = state.copy(
            selectedTrackId = trackId, previewTrackId = trackId, currentlyPlayingTrackId = trackId, isPlaying = true,
            fastSelectionGeneration = if (newSelection) state.fastSelectionGeneration + 1 else state.fastSelectionGeneration,
            fastAudioSourceIdentity = track.url, fastWaveform = if (newSelection) IdleSourceState else state.fastWaveform,
        )
        // A null range, from TogglePlay, sends PlayTrack without a range.
        return ReduceResult(next, MusicPickerCommand.PlayTrack(trackId, track.url, range?.let { PlaybackRange(it.start, it.end) }))
    }

    /** Confirms the selected track with its trim range, unless the range is over the allowed maximum. */
    private fun confirm(state: MusicPickerState): ReduceResult<MusicPickerState> {
        // selectedTrackId wins, and the id inside selectedTrack is the fallback.
        val trackId = state.selectedTrackId ?: state.selectedTrack?.track?.id
        // With no track id at all, the legacy selectedMusic path runs.
        if (trackId == null) {
            // With no selection of either kind, Confirm does nothing.
            val music = state.selectedMusic ?: return ReduceResult(state)
            // This path emits MusicSelected with the whole-second timeRange, issues no command and
            // runs no duration check.
            return ReduceResult(state, null, listOf(MusicPickerSideEffect.MusicSelected(music, state.timeRange)))
        }
        // activeTrimRange supplies the range in seconds, the same one setDuration starts from.
        val range = state.activeTrimRange()
        val max = state.effectiveMaxDuration()
        // Only fast mode checks the length. For example, 5..40 is 35 s, so with a maximum of 30
        // the confirm is refused and the limit effects are shown instead.
        if (state.fastMode && range.end - range.start > max) {
            return ReduceResult(state, null, state.durationLimitEffects(max))
        }
        // The range is sent in milliseconds, truncated: 2.5..12.5 becomes 2500..12500.
        val command = MusicPickerCommand.ConfirmAndFinish(trackId, (range.start * 1000f).toLong(), (range.end * 1000f).toLong())
        // Playback is marked stopped while the confirm command runs.
        return ReduceResult(state.copy(isPlaying = false), command)
    }

    /** A duration over the maximum is refused (non-members are offered premium); else the range is re-cut from its start. */
    private fun setDuration(state: MusicPickerState, seconds: Int): ReduceResult<MusicPickerState> {
        // The same maximum as confirm is used, but here it applies in every mode.
        val max = state.effectiveMaxDuration()
        // Zero or negative presets are ignored.
        if (seconds <= 0) return ReduceResult(state)
        // A preset over the maximum changes nothing and shows the limit effects.
        if (seconds > max) return ReduceResult(state, null, state.durationLimitEffects(max))
        // The current start is kept, so a start of 4 with 15 s gives 4..19. A pending fast edit is
        // discarded, and the result counts as set by the user.
        val start = state.activeTrimRange().start
        return ReduceResult(state.copy(durationPresetSec = seconds, trimRange = TrimRange(start, start + seconds), pendingTrimRange = null, trimRangeUserSet = true))
    }

    /**
     * initialState is called by the store's constructor for its first state.
     */
    companion object {
        /**
         * hasMore starts true, but LoadMore still waits for a cursor from the first page.
         * fastSelectedPlatformCode "ALL" makes platformScope yield null in fast mode.
         */
        fun initialState() = MusicPickerState(
            fastMode = false, isPremium = false, fastExplicitMaxDurationSec = null, sourceTab = SourceTab.LIBRARY,
            listSection = ListSection.TRENDING, selectedPlatform = PlatformType.ALL, recommendedMusics = emptyList(),
            usedMusics = emptyList(), searchKeyword = "", searchResults = emptyList(), isSearching = false,
            selectedMusic = null, timeRange = null, showTimeRangeSelector = false, isPlaying = false, playingMusicId = null,
            cursor = null, hasMore = true, pastedLink = "", fastLocalUpload = UploadState(), isLoggedIn = false,
            platformConfigs = emptyList(), fastPlatformOptions = emptyList(), fastSelectedPlatformCode = "ALL",
            fastPlatformConfigState = FastPlatformConfigState.IDLE, fastPlatformConfigError = null, usedTracksError = null,
            trendingError = null, trendingLoading = false, lastTrendingFetchAt = 0L, usedTracksLoaded = false,
            selectedTrack = null, durationCache = emptyMap(), currentlyPlayingTrackId = null, previewTrackId = null,
            playerPosition = 0L, selectedTrackId = null, waveformHeights = emptyList(), trimRange = TrimRange.EMPTY,
            pendingTrimRange = null, fastSelectionGeneration = 0L, fastAudioSourceIdentity = null,
            fastPendingInitialRange = null, fastInitialRegionAppliedSource = null, trimRangeUserSet = false,
            zoomLevel = 1f, durationPresetSec = 15, fastWaveform = IdleSourceState,
            panelMode = PanelMode.LIST, bottomMode = BottomMode.INPUT,
        )
    }
}

/** The platform code the trending fetch is scoped to; null means every platform. */
private fun MusicPickerState.platformScope(): String? =
    if (fastMode) fastSelectedPlatformCode.takeUnless { it.equals("ALL", ignoreCase = true) } else selectedPlatform.code

/** The Used list is fetched once a signed-in user shows it. */
private fun MusicPickerState.usedTracksFetch(): Command? =
    if (listSection == ListSection.USED && isLoggedIn && !usedTracksLoaded) MusicPickerCommand.FetchUsedTracks(null) else null

/**
 * Lists are concatenated without removing duplicates, so the same id can appear more than once.
 * togglePlay and ItemAppeared both search this list.
 */
private fun MusicPickerState.allTracks(): List<MusicItem> =
    recommendedMusics + usedMusics + searchResults + listOfNotNull(selectedTrack?.track, selectedMusic)

/** A pending track (upload or link) is selected and shown in the recognition panel until it is saved. */
private fun MusicPickerState.recognizing(pending: MusicItem) = copy(
    selectedTrack = SelectedTrack(pending, null, pending.status), selectedTrackId = pending.id,
    bottomMode = BottomMode.RECOGNITION, isPlaying = false, fastSelectionGeneration = fastSelectionGeneration + 1, fastWaveform = IdleSourceState,
    trimRangeUserSet = false, pendingTrimRange = null,
)

/** Progress of another upload than the one shown is ignored. */
private fun MusicPickerState.withUpload(taskId: String, change: (UploadState) -> UploadState) =
    if (fastLocalUpload.taskId == taskId) copy(fastLocalUpload = change(fastLocalUpload)) else this

/**
 * Both must match. If A was picked at generation 3 and B at 4, a waveform for A at generation 3 is
 * dropped. Re-picking the same url under a new generation drops the older load as well.
 */
private fun MusicPickerState.isCurrentSource(identity: String, generation: Long) =
    identity == fastAudioSourceIdentity && generation == fastSelectionGeneration

/**
 * The limit is truncated to whole seconds, so 30.9 shows as 30. ShowPremium follows only for users
 * who are not premium.
 */
private fun MusicPickerState.durationLimitEffects(max: Float): List<SideEffect> =
    listOf(MusicPickerSideEffect.ShowDurationLimit(max.toInt())) + if (isPremium) emptyList() else listOf(MusicPickerSideEffect.ShowPremium)

/**
 * Null text fields become empty strings, and an empty audioUrl keeps togglePlay from playing the
 * track. 12.34 s becomes 12340 ms, while a missing duration gives 0, which ItemAppeared treats as
 * unknown.
 */
private fun FastMusicTrack.toMusicItem(id: String) = MusicItem(
    id = id, title = title.orEmpty(), artist = artist.orEmpty(), url = audioUrl.orEmpty(),
    durationMs = ((durationSeconds ?: 0.0) * 1000.0).toLong(), coverUrl = coverUrl, status = 0, platform = platform,
)
