/*
 * Checks SongDetailStore's reducers. Init stores the song id and emits a fetch command. DataLoaded
 * fills in the song. CreateWithSong navigates with the id from Init and the name from the loaded
 * data. The failure and missing-data results are both applied to the same loaded state.
 */
package com.jalderel.ai.feature.discover.song

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SongDetailStoreTest {
    private val store = SongDetailStore()

    @Test
    fun openingASongFetchesItAndCreateUsesTheLoadedSong() {
        val init = store.reduceUser(store.state.value, SongDetailUserIntent.Init("42"))
        assertEquals(SongDetailCommand.FetchSongDetail("42"), init.command)
        assertTrue(init.state.isLoading)

        // DataLoaded carries the name, artist, cover and a list but no id. The "42" in the
        // navigation below comes from Init.
        val loaded = store.reduceResult(init.state, SongDetailResultIntent.DataLoaded("Rain", "Ana", "c", emptyList())).state
        assertEquals(
            listOf(SongDetailSideEffect.NavigateToCreate("42", "Rain")),
            store.reduceUser(loaded, SongDetailUserIntent.CreateWithSong).sideEffects,
        )
    }

    @Test
    fun aFailedLoadKeepsTheSongWhileMissingDataClearsIt() {
        val loaded = store.reduceResult(
            store.reduceUser(store.state.value, SongDetailUserIntent.Init("42")).state,
            SongDetailResultIntent.DataLoaded("Rain", "Ana", "c", emptyList()),
        ).state

        // LoadFailed leaves the loaded fields in place and reports the error once as a side
        // effect.
        val failed = store.reduceResult(loaded, SongDetailResultIntent.LoadFailed("offline"))
        assertEquals("Rain", failed.state.songName)
        assertEquals(listOf(SongDetailSideEffect.ShowError("offline")), failed.sideEffects)

        // Unlike LoadFailed, DataMissing resets the song name to empty, marks the state as missing
        // and ends loading.
        val missing = store.reduceResult(loaded, SongDetailResultIntent.DataMissing).state
        assertTrue(missing.isDataMissing)
        assertEquals("", missing.songName)
        assertFalse(missing.isLoading)
    }
}
