/*
 * Sets up the Koin container the picker tests need and tears it down again. start must run before
 * a picker fragment is created and stop after each test, since only one global Koin context can be
 * started at a time. The catalogue answers without a network: one trending page holding a single
 * song, a save that returns music id 42, no platform configs, an empty used-track page and a
 * music-info lookup that always fails.
 */
package com.jalderel.ai.ui.widgets.music

import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider
import com.jalderel.ai.spec.music.MusicInfo
import com.jalderel.ai.spec.music.MusicPlatformConfig
import com.jalderel.ai.spec.music.MusicService
import com.jalderel.ai.spec.music.TrendingSong
import com.jalderel.ai.spec.music.TrendingSongPage
import com.jalderel.ai.spec.music.UsedTrackPage
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.util.session.SessionServiceImpl
import navigation.NavigatorHolder
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment

/** Koin for the picker tests: the real session and used-track store, a catalogue answering one trending song. */
object MusicPickerTestKoin {
    val song = TrendingSong(42L, "sn-42", "spotify", "Song", "Artist", "https://cdn/cover.jpg", "https://cdn/song.mp3", 0, 0)

    /**
     * Each method returns a fixed Result, so every call gets the same answer whatever its
     * arguments.
     */
    private val catalogue = object : MusicService {
        override suspend fun listTrendingSongs(anchor: String?, limit: Int, platform: String?) =
            Result.success(TrendingSongPage(null, true, listOf(song)))
        override suspend fun saveMusic(copyUrl: String, name: String?, author: String?, coverUrl: String?, platform: String?, sn: String?) =
            Result.success<Any?>(42L)
        override suspend fun getPlatformConfigs() = Result.success(emptyList<MusicPlatformConfig>())
        override suspend fun getMusicInfo(musicId: Long) = Result.failure<MusicInfo>(IllegalStateException("offline"))
        override suspend fun listUsedTracks(anchor: String?, limit: Int) = Result.success(UsedTrackPage(null, true, 0, emptyList()))
    }

    fun start() {
        val context = RuntimeEnvironment.getApplication()
        startKoin {
            modules(module {
                single<MusicService> { catalogue }
                // The session service is the real one, built from the application context through
                // its signer and token provider.
                single<SessionService> { SessionServiceImpl(AuthRequestSigner(AuthTokenProvider(context))) }
                single { UsedTracksStore(context) }
                single { NavigatorHolder() }
            })
        }
    }

    fun stop() = stopKoin()
}
