/*
 * Returns the input analysis fragment's host activity each time it is invoked; requireActivity
 * throws if the fragment is detached.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class InputAnalysisActivityProvider(fragment: InputAnalysisFragment) : () -> FragmentActivity {
    private val fragment: Fragment = fragment

    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
