package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.mvi.Command
import kotlinx.coroutines.delay

internal suspend fun fastTrimDebounceJob(fragment: MusicPickerFragment, command: Command) {
    // Wait briefly so only the last trim change in a burst gets committed.
    delay(300)
    // The cast throws ClassCastException unless the command is DebounceFastTrimCommit.
    fragment.store.send(
        MusicPickerUserIntent.CommitFastTrimRange(
            generation = (command as MusicPickerCommand.DebounceFastTrimCommit).generation,
            range = command.range,
        )
    )
}
