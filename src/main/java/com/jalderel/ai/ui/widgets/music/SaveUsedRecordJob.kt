/*
 * Records a track as used: in fast mode it is saved as a catalog selection, otherwise it goes
 * through the music service.
 */
package com.jalderel.ai.ui.widgets.music

import android.util.Log
import com.jalderel.ai.spec.fast.music.FastMusicTrack

internal suspend fun saveUsedRecord(fragment: MusicPickerFragment, music: MusicItem) {
    if (fragment.isFastMode()) {
        fragment.getFastRepository().saveCatalogSelection(
            FastMusicTrack(
                identity = music.uniqueKey,
                musicId = music.id.toLongOrNull(),
                title = music.title,
                artist = music.artist,
                coverUrl = music.coverUrl,
                audioUrl = music.url,
                durationSeconds = music.durationMs.takeIf { it > 0L }?.let { it / 1000.0 },
                sourceType = music.platform,
                assetSn = music.sn,
                platform = music.platform
            )
        )
        return
    }
    fragment.getMusicService().saveMusic(
        copyUrl = music.url,
        name = music.title,
        author = music.artist,
        coverUrl = music.coverUrl,
        platform = music.platform,
        sn = music.sn
    ).onFailure { Log.w("MusicPicker", "saveUsedRecord failed: ${it.message}") }
}
