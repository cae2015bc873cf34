/*
 * Function object that fetches MusicService from the fragment's Koin scope on every call, rather
 * than once.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.music.MusicService
import org.koin.android.ext.android.getKoinScope

internal class ResolveMusicService(private val fragment: MusicPickerFragment) : () -> MusicService {
    override fun invoke(): MusicService = fragment.getKoinScope().get<MusicService>()
}
