/*
 * Supplies the references fragment's host activity lazily; requireActivity throws
 * IllegalStateException if the fragment is detached.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.fragment.app.FragmentActivity

class ReferencesActivityGetter(private val fragment: ReferencesFragment) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity {
        return fragment.requireActivity()
    }
}
