/*
 * Supplies the fragment's host activity on demand; requireActivity throws IllegalStateException
 * when the fragment is detached.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.fragment.app.FragmentActivity

class FinalVideoActivityGetter(private val fragment: FinalVideoFragment) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity {
        return fragment.requireActivity()
    }
}
