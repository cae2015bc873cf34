/*
 * Saves a SaveMusicByUrl command's url to the library under its pendingId; other commands fail the
 * cast.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.mvi.Command

internal suspend fun MusicPickerFragment.handleSaveMusicByUrlCommand(command: Command) {
    val saveMusicByUrlCommand = command as MusicPickerCommand.SaveMusicByUrl
    saveMusicToLibrary(
        pendingId = saveMusicByUrlCommand.pendingId,
        uploadUrl = saveMusicByUrlCommand.url,
    )
}
