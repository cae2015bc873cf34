/*
 * Resolves a UsedTracksStore from the fragment's Koin scope on every invoke, with no qualifier and
 * no parameters. Whether each call returns a new instance depends on how that scope defines the
 * store.
 */
package com.jalderel.ai.ui.widgets.music

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class FragmentInjectLambda(
    fragment: MusicPickerFragment,
) : () -> UsedTracksStore {
    private val thisInject: ComponentCallbacks = fragment
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): UsedTracksStore =
        thisInject.getKoinScope().get(UsedTracksStore::class, qualifier, parameters)
}
