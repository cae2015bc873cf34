/*
 * Exercises the music picker's reducer with no UI: each test threads one state variable through
 * reduceUser and reduceResult and asserts on the commands the store asks its host to run, the side
 * effects it emits and the fields of the resulting state. Result intents are sent directly, so
 * answers to fetch, play and upload commands arrive in whatever order a test picks. This is how
 * stale or mismatched answers are checked, with upload ids, placeholder ids and selection
 * generations deciding whether an answer still applies.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.fast.waveform.AudioWaveformResult
import com.jalderel.ai.spec.music.MusicInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import trim.TimeRange as TrimRange

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicPickerStoreTest {
    private val store = MusicPickerStore()
    /**
     * The helpers below share this state, so each call sees the state the previous call left, and
     * the order of calls inside a test is the scenario.
     */
    private var state = MusicPickerStore.initialState()

    /**
     * Applies one intent, keeps the new state, and returns the whole result so callers can still
     * read its command and side effects.
     */
    private fun user(intent: UserIntent) = store.reduceUser(state, intent).also { state = it.state }
    private fun result(intent: ResultIntent) = store.reduceResult(state, intent).also { state = it.state }

    /**
     * The default audio address is built from the id, so each track has its own; a track lasts 30
     * 000 ms unless given otherwise.
     */
    private fun track(id: String, title: String = "T$id", artist: String = "A", url: String = "https://x/$id.mp3") =
        MusicItem(id, title, artist, url, 30_000L)

    @Test
    fun loadAndPageTrendingReplacesThenAppends() {
        val load = user(MusicPickerUserIntent.LoadInitial(isLoggedIn = true))
        assertEquals(MusicPickerCommand.FetchTrending(null, null), load.command)
        result(MusicPickerResultIntent.TrendingTracksLoaded(listOf(track("1"), track("2")), "c1", true))
        // The cursor "c1" from the first page is sent back to ask for the next one.
        assertEquals(MusicPickerCommand.FetchTrending("c1", null), user(MusicPickerUserIntent.LoadMore).command)
        result(MusicPickerResultIntent.TrendingTracksLoaded(listOf(track("2"), track("3")), null, false))
        // Track 2 came in both pages but is kept once, so appending drops ids already listed.
        assertEquals(listOf("1", "2", "3"), state.recommendedMusics.map { it.id })
        assertNull(user(MusicPickerUserIntent.LoadMore).command)
        result(MusicPickerResultIntent.TrendingFetchFailed(null))
        // A failure with no message still leaves trendingError set rather than null.
        assertEquals("", state.trendingError)
    }

    @Test
    fun searchFiltersTheShownListByTitleOrArtist() {
        result(MusicPickerResultIntent.TrendingTracksLoaded(listOf(track("1", "Rain"), track("2", "Sun", "Rainer")), null, false))
        // The query is trimmed and matched against title and artist regardless of case: "rain"
        // hits track 1's title Rain and track 2's artist Rainer.
        user(MusicPickerUserIntent.Search("  rain "))
        assertEquals(listOf("1", "2"), state.filteredTracks().map { it.id })
        user(MusicPickerUserIntent.Search("sun"))
        assertEquals(listOf("2"), state.filteredTracks().map { it.id })
    }

    @Test
    fun usedTracksAreFetchedOnlyForASignedInUser() {
        // The state starts signed out, so opening the used list fetches nothing.
        assertNull(user(MusicPickerUserIntent.SwitchListSection(ListSection.USED)).command)
        assertEquals(MusicPickerCommand.FetchUsedTracks(null), user(MusicPickerUserIntent.LoginStateChanged(true)).command)
        result(MusicPickerResultIntent.UsedTracksLoaded(listOf(track("9"))))
        // Once used tracks are loaded, switching back to that list does not fetch them again.
        assertNull(user(MusicPickerUserIntent.SwitchListSection(ListSection.USED)).command)
        user(MusicPickerUserIntent.LoginStateChanged(false))
        assertTrue(state.usedMusics.isEmpty())
    }

    @Test
    fun tappingATrackSelectsAndPlaysItAndTappingAgainPauses() {
        // Track 2 has a blank audio address, which the last check in this test relies on.
        result(MusicPickerResultIntent.TrendingTracksLoaded(listOf(track("1"), track("2", url = " ")), null, false))
        val play = user(MusicPickerUserIntent.TrackTapped("1"))
        assertEquals(MusicPickerCommand.PlayTrack("1", "https://x/1.mp3", null), play.command)
        assertEquals("1", state.selectedTrackId)
        // Tapping the selected track again pauses it, and isPlaying drops at once without waiting
        // for the player.
        assertEquals(MusicPickerCommand.PausePlayer, user(MusicPickerUserIntent.TrackTapped("1")).command)
        assertFalse(state.isPlaying)
        result(MusicPickerResultIntent.PlayerStateChanged(app.player.state.Playing("1", 2500L)))
        assertTrue(state.isPlaying)
        assertEquals(2500L, state.playerPosition)
        // A paused update with no position keeps the last known position, 2500 ms.
        result(MusicPickerResultIntent.PlayerStateChanged(app.player.state.Paused("1", null)))
        assertFalse(state.isPlaying)
        assertEquals(2500L, state.playerPosition)
        // A track with no audio does not respond.
        assertNull(user(MusicPickerUserIntent.TrackTapped("2")).command)
        assertEquals("1", state.selectedTrackId)
    }

    @Test
    fun confirmFinishesWithTheTrimRangeOrRefusesOneOverTheLimit() {
        result(MusicPickerResultIntent.TrendingTracksLoaded(listOf(track("1")), null, false))
        user(MusicPickerUserIntent.LoadInitial(isLoggedIn = true, fastMode = true))
        user(MusicPickerUserIntent.TrackTapped("1"))
        user(MusicPickerUserIntent.RestoreTrimRange(TrimRange(1.5f, 12f)))
        // The trim range in seconds becomes milliseconds in the command: 1.5 s gives 1500 and 12 s
        // gives 12000.
        assertEquals(MusicPickerCommand.ConfirmAndFinish("1", 1500L, 12000L), user(MusicPickerUserIntent.ConfirmSelection).command)
        user(MusicPickerUserIntent.RestoreTrimRange(TrimRange(0f, 20f)))
        // A 20 s range is over the 15 s fast-mode limit while premium is off, so confirming gives
        // no command and only the two side effects.
        val refused = user(MusicPickerUserIntent.ConfirmSelectedTapped)
        assertNull(refused.command)
        assertEquals(listOf(MusicPickerSideEffect.ShowDurationLimit(15), MusicPickerSideEffect.ShowPremium), refused.sideEffects)
        assertEquals(listOf(MusicPickerSideEffect.Skipped), user(MusicPickerUserIntent.Skip).sideEffects)
    }

    @Test
    fun fastTrimEditsCommitOnlyForTheLatestEditOfTheCurrentSelection() {
        result(MusicPickerResultIntent.TrendingTracksLoaded(listOf(track("1"), track("2")), null, false))
        user(MusicPickerUserIntent.LoadInitial(isLoggedIn = true, fastMode = true))
        user(MusicPickerUserIntent.TrackTapped("1"))
        // The generation is read after the tap; commits carry it so that an edit made for an older
        // selection can be told apart.
        val generation = state.fastSelectionGeneration
        val first = TrimRange(0f, 5f)
        assertEquals(MusicPickerCommand.DebounceFastTrimCommit(generation, first), user(MusicPickerUserIntent.TrimRangeChanged(first)).command)
        user(MusicPickerUserIntent.TrimRangeChanged(TrimRange(1f, 6f)))
        // This range is no longer the latest edit, so its commit is dropped.
        assertNull(user(MusicPickerUserIntent.CommitFastTrimRange(generation, first)).command)
        user(MusicPickerUserIntent.CommitFastTrimRange(generation, TrimRange(1f, 6f)))
        assertEquals(TrimRange(1f, 6f), state.trimRange)
        user(MusicPickerUserIntent.TrimRangeChanged(TrimRange(2f, 4f)))
        user(MusicPickerUserIntent.TrackTapped("2"))
        // The generation was read before track 2 was tapped, so this commit is dropped and the
        // range stays at 1 to 6 s.
        user(MusicPickerUserIntent.CommitFastTrimRange(generation, TrimRange(2f, 4f)))
        assertEquals(TrimRange(1f, 6f), state.trimRange)
    }

    @Test
    fun fastUploadShowsItsPhasesAndItsResultBecomesTheSelection() {
        user(MusicPickerUserIntent.FastUploadStarted("t1", "song.mp3"))
        // A progress of 140 is capped at 100.
        user(MusicPickerUserIntent.FastUploadProgress("t1", 140))
        assertEquals(UploadPhase.UPLOADING, state.fastLocalUpload.phase)
        assertEquals(100, state.fastLocalUpload.progress)
        user(MusicPickerUserIntent.FastUploadProgress("other", 5))
        assertEquals(100, state.fastLocalUpload.progress)
        // The completed upload's music id 42 becomes the selected track's id as the string "42".
        result(MusicPickerResultIntent.FastUploadCompleted("t1", 42L, "Song", "https://x/42.mp3", 9000L, "Me", ""))
        assertFalse(state.fastLocalUpload.isProcessing)
        assertEquals("42", state.selectedTrackId)
        assertEquals(42L, state.selectedTrack?.musicId)
        user(MusicPickerUserIntent.FastUploadStarted("t2", "b.mp3"))
        user(MusicPickerUserIntent.FastUploadFailed("t2", "E", "too big", false))
        assertEquals(UploadPhase.ERROR, state.fastLocalUpload.phase)
        assertEquals("too big", state.fastLocalUpload.errorMessage)
    }

    @Test
    fun pastedLinkIsSavedThenRecognizedByPollingItsInfo() {
        // The pasted text is trimmed, and the save is keyed by a placeholder id made of "link:"
        // and the link until the saved music id comes back.
        val save = user(MusicPickerUserIntent.PasteLink(" https://m/s "))
        assertEquals(MusicPickerCommand.SaveMusicByUrl("link:https://m/s", "https://m/s"), save.command)
        assertEquals(BottomMode.RECOGNITION, state.bottomMode)
        result(MusicPickerResultIntent.MusicSavedSuccess("link:https://m/s", 7L))
        // The save answer with music id 7 finds the selection through that placeholder id.
        assertEquals(0, state.selectedTrack?.status)
        // The fetched info replaces the selection's status, title and duration; 12.5 s becomes
        // 12500 ms.
        result(MusicPickerResultIntent.MusicInfoFetched(MusicInfo(7L, null, "Found", "Band", null, "https://x/7.mp3", 9, null, 12.5f, null)))
        assertEquals(9, state.selectedTrack?.status)
        assertEquals("Found", state.selectedTrack?.track?.title)
        assertEquals(12500L, state.selectedTrack?.track?.durationMs)
        assertEquals(MusicPickerCommand.StopPlayer(true), user(MusicPickerUserIntent.CancelSelectedTapped).command)
        assertNull(state.selectedTrack)
    }

    @Test
    fun aSavedPastedLinkIsConfirmedUnderItsSavedMusicId() {
        user(MusicPickerUserIntent.PasteLink("https://m/s"))
        result(MusicPickerResultIntent.MusicSavedSuccess("link:https://m/s", 7L))
        result(MusicPickerResultIntent.MusicInfoFetched(MusicInfo(7L, null, "Found", "Band", null, "https://x/7.mp3", 9, null, 12.5f, null)))
        val confirm = user(MusicPickerUserIntent.ConfirmSelection).command as MusicPickerCommand.ConfirmAndFinish
        // The picker's host gets the saved song, found under the confirmed id, not the placeholder.
        assertEquals("7", confirm.trackId)
        assertEquals("7", state.pendingSelection?.track?.id)
    }

    @Test
    fun uploadSaveFailureMarksTheTrackFailedAndOthersAreIgnored() {
        user(MusicPickerUserIntent.UploadStarted("a.mp3", "p1"))
        // A save failure for an id other than the pending upload's returns the same state object
        // untouched.
        assertTrue(store.reduceResult(state, MusicPickerResultIntent.MusicSaveFailed("p2", "x")).state === state)
        val failed = result(MusicPickerResultIntent.MusicSaveFailed("p1", "bad file"))
        // The matching failure sets the selection's status to -1 and reports the message.
        assertEquals(-1, state.selectedTrack?.status)
        assertEquals(listOf(MusicPickerSideEffect.ShowError("bad file")), failed.sideEffects)
    }

    @Test
    fun durationPresetsOverTheLimitAreRefusedAndDefaultTrimKeepsAUserRange() {
        // Outside fast mode, the default trim on a 90 s track is its first 60 s.
        user(MusicPickerUserIntent.ApplyDefaultTrim(90_000L))
        assertEquals(TrimRange(0f, 60f), state.trimRange)
        user(MusicPickerUserIntent.LoadInitial(isLoggedIn = false, fastMode = true))
        user(MusicPickerUserIntent.ApplyDefaultTrim(90_000L))
        // In fast mode and signed out, the same track gets its first 10 s.
        assertEquals(TrimRange(0f, 10f), state.trimRange)
        // The 30 s preset is refused with the 15 s limit while premium is off.
        assertEquals(listOf(MusicPickerSideEffect.ShowDurationLimit(15), MusicPickerSideEffect.ShowPremium),
            user(MusicPickerUserIntent.SetDurationPreset(30)).sideEffects)
        user(MusicPickerUserIntent.PremiumStateChanged(true))
        user(MusicPickerUserIntent.SetDurationPreset(30))
        assertEquals(TrimRange(0f, 30f), state.trimRange)
        user(MusicPickerUserIntent.ApplyDefaultTrim(90_000L))
        // A range the user set is kept, and the default trim does not overwrite it.
        assertEquals(TrimRange(0f, 30f), state.trimRange)
    }

    @Test
    fun itemDurationIsFetchedOnceForTracksWithoutOne() {
        result(MusicPickerResultIntent.TrendingTracksLoaded(listOf(MusicItem("5", "t", "a", "u", 0L), track("6")), null, false))
        // Track 5 lists a duration of 0, so its first appearance asks for its duration by its
        // numeric id.
        assertEquals(MusicPickerCommand.FetchItemDuration(5L), user(MusicPickerUserIntent.ItemAppeared(5L)).command)
        // Track 6 already has 30 000 ms, so nothing is fetched.
        assertNull(user(MusicPickerUserIntent.ItemAppeared(6L)).command)
        result(MusicPickerResultIntent.ItemDurationLoaded(5L, 4000L))
        // The duration is known now, so a second appearance fetches nothing.
        assertNull(user(MusicPickerUserIntent.ItemAppeared(5L)).command)
        assertEquals(4000L, state.filteredTracks().first { it.id == "5" }.durationMs)
    }

    @Test
    fun fastWaveformStateFollowsOnlyTheCurrentSelection() {
        result(MusicPickerResultIntent.TrendingTracksLoaded(listOf(track("1"), track("2")), null, false))
        user(MusicPickerUserIntent.LoadInitial(isLoggedIn = true, fastMode = true))
        assertSame(IdleSourceState, state.fastWaveform)
        user(MusicPickerUserIntent.TrackTapped("1"))
        val url = "https://x/1.mp3"
        val gen = state.fastSelectionGeneration
        // Loading and its results are tagged with the selection's audio address and generation.
        result(MusicPickerResultIntent.FastWaveformLoading(url, gen))
        assertEquals(LoadingSourceState(url, gen), state.fastWaveform)
        val waveform = AudioWaveformResult("a".repeat(64), "v1", 30_000L, 44_100, 2, List(200) { 0.5f }, false)
        // A result for an earlier selection is dropped.
        result(MusicPickerResultIntent.FastWaveformLoaded(url, gen - 1, waveform))
        assertEquals(LoadingSourceState(url, gen), state.fastWaveform)
        result(MusicPickerResultIntent.FastWaveformLoaded(url, gen, waveform))
        assertEquals(WaveformReady(url, gen, waveform), state.fastWaveform)
        user(MusicPickerUserIntent.TrackTapped("2"))
        // A new selection resets the waveform to idle before any load starts.
        assertSame(IdleSourceState, state.fastWaveform)
        result(MusicPickerResultIntent.FastWaveformFailed("https://x/2.mp3", state.fastSelectionGeneration))
        assertEquals(FailedSourceState("https://x/2.mp3", state.fastSelectionGeneration), state.fastWaveform)
    }
}
