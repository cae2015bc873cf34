/*
 * Each invocation fetches a SessionService from the music picker fragment's Koin scope, so nothing
 * is looked up before the first call.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

class FragmentSessionServiceProvider(
    private val fragment: MusicPickerFragment,
) : () -> SessionService {
    override fun invoke(): SessionService = fragment.getKoinScope().get<SessionService>()
}
