/*
 * Returns the fullscreen dialog's host activity on each call; requireActivity throws
 * IllegalStateException if the dialog is not attached.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.fragment.app.FragmentActivity

internal class RequireActivityGetter(
    private val fragment: MvFinalFullscreenPlayerDialogFragment,
) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity {
        val fragment = fragment
        return fragment.requireActivity()
    }
}
