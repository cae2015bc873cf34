/*
 * Looks up FastMusicSelectionService in the given dialog's Koin scope on each invoke, with no
 * qualifier or parameters, so every call returns whatever that scope provides for the type.
 */
package com.jalderel.ai.ui.widgets.music

import android.content.ComponentCallbacks
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class SelectionServiceProvider2(dialog: FastMyAudioPickerDialog) : Function0<FastMusicSelectionService> {
    val owner: ComponentCallbacks = dialog
    val qualifier: Qualifier? = null
    val parameters: (() -> ParametersHolder)? = null
    override fun invoke(): FastMusicSelectionService {
        val scope = owner.getKoinScope()
        return scope.get(FastMusicSelectionService::class, qualifier, parameters)
    }
}
