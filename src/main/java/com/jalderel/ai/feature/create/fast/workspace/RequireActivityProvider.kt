/*
 * Supplies the host fragment's activity on demand through requireActivity, which throws
 * IllegalStateException when the fragment is not attached.
 */
package com.jalderel.ai.feature.create.fast.workspace

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class RequireActivityProvider(
    fragment: FastWorkspaceHostFragment
) : () -> FragmentActivity {
    private val fragment: Fragment = fragment

    override fun invoke(): FragmentActivity {
        return fragment.requireActivity()
    }
}
