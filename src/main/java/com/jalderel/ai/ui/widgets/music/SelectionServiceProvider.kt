/*
 * Supplies MusicStaging from the picker fragment's Koin scope, resolving it again on every
 * invocation.
 */
package com.jalderel.ai.ui.widgets.music

import org.koin.android.ext.android.getKoinScope

internal class SelectionServiceProvider(
    private val fragment: MusicPickerFragment,
) : () -> MusicStaging {
    override fun invoke(): MusicStaging =
        fragment.getKoinScope().get<MusicStaging>()
}
