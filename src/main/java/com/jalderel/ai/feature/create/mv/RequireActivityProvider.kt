/*
 * Returns the fragment's host activity on each call through requireActivity, which throws when the
 * fragment is unattached.
 */
package com.jalderel.ai.feature.create.mv

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class RequireActivityProvider(fragment: ReferenceImageDialogFragment) : () -> FragmentActivity {

    private val fragment: Fragment = fragment

    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
