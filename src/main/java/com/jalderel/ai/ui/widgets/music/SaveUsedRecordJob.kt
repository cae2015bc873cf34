package com.jalderel.ai.ui.widgets.music

import android.util.Log
import com.jalderel.ai.spec.fast.music.FastMusicTrack

internal suspend fun saveUsedRecord(fragment: MusicPickerFragment, music: MusicItem) {
    if (fragment.isFastMode()) {
        // Fast mode saves to the repository and returns without calling the music service.
        fragment.getFastRepository().saveCatalogSelection(
            FastMusicTrack(
                id = music.uniqueKey,
                recordId = music.id.toLongOrNull(),
                name = music.title,
                artist = music.artist,
                coverUrl = music.coverUrl,
                sourceUrl = music.url,
                durationSec = music.durationMs.takeIf { it > 0L }?.let { it / 1000.0 },
                externalId = music.platform,
                songNo = music.sn,
                platform = music.platform
            )
        )
        return
    }
    // A failed save is only logged and never reaches the caller.
    fragment.getMusicService().saveMusic(
        url = music.url,
        name = music.title,
        artist = music.artist,
        coverUrl = music.coverUrl,
        platform = music.platform,
        sn = music.sn
    ).onFailure { Log.w("MusicPicker", "saveUsedRecord failed: ${it.message}") }
}
