/*
 * Casts the command to FetchItemDuration and loads the duration for its music id; any other
 * command type throws on the cast.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.mvi.Command

/** FetchItemDuration 命令的协程体：加载对应曲目的时长。 */
internal suspend fun MusicPickerFragment.fetchItemDuration(command: Command) {
    loadItemDuration((command as MusicPickerCommand.FetchItemDuration).musicId)
}
