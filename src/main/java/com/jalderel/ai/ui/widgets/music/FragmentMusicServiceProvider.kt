/*
 * Each invocation fetches a NavigatorHolder from the music picker fragment's Koin scope; nothing
 * is resolved when the provider is built.
 */
package com.jalderel.ai.ui.widgets.music

import navigation.NavigatorHolder
import org.koin.android.ext.android.getKoinScope

class FragmentMusicServiceProvider(
    private val fragment: MusicPickerFragment,
) : () -> NavigatorHolder {
    override fun invoke(): NavigatorHolder = fragment.getKoinScope().get<NavigatorHolder>()
}
