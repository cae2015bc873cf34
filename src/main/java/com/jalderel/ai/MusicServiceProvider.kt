package com.jalderel.ai

import com.jalderel.ai.spec.music.MusicService
import org.koin.android.ext.android.getKoinScope

// Lazy Koin lookup of MusicService from the application's scope.
class MusicServiceProvider(private val application: JalderelApplication) : Function0<MusicService> {
    /**
     * The scope is queried on every invoke; nothing is cached here.
     */
    override fun invoke(): MusicService = application.getKoinScope().get<MusicService>()
}
