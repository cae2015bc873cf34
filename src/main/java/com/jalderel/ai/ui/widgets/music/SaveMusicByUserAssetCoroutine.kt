/*
 * Runs the user-asset save for a SaveMusicByUserAsset command and reports the outcome to the store
 * as a result intent; a command of any other type fails the cast.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.mvi.Command

/** SaveMusicByUserAsset 命令的协程体：保存用户音频资产，当前选中曲目仍是该待保存项时回报成功或失败。 */
internal suspend fun MusicPickerFragment.saveMusicByUserAsset(command: Command) {
    val asset = command as MusicPickerCommand.SaveMusicByUserAsset
    val result = fastRepository.saveUserAsset(asset.track)
    if (result.isSuccess) {
        // getOrThrow cannot throw here because isSuccess was checked first.
        val secondUserAssetId = result.getOrThrow()
        // The state is read after the suspending save, so if the selected track changed meanwhile
        // the outcome is dropped. The same check guards the failure path below.
        if (store.state.value.selectedTrack?.track?.id == asset.pendingId) {
            store.send(
                MusicPickerResultIntent.MusicSavedSuccess(
                    asset.pendingId,
                    secondUserAssetId,
                    true,
                ),
            )
        }
    }
    result.exceptionOrNull()?.let { throwable ->
        if (store.state.value.selectedTrack?.track?.id == asset.pendingId) {
            store.send(MusicPickerResultIntent.MusicSaveFailed(asset.pendingId, throwable.message))
        }
    }
}
