/*
 * Returns the given MusicPickerFragment itself whenever it is invoked, as a Fragment producer.
 */
package com.jalderel.ai.ui.widgets.music

import androidx.fragment.app.Fragment

internal class FragmentViewModelsLambda(
    fragment: MusicPickerFragment,
) : () -> Fragment {
    private val thisViewModels: Fragment = fragment

    override fun invoke(): Fragment = thisViewModels
}
