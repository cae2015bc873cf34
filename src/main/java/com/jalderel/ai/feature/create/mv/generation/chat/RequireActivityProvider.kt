/*
 * Wraps requireActivity in a function value, so the host activity is looked up only when the
 * function is invoked and the call throws if the fragment is detached at that moment.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import androidx.fragment.app.FragmentActivity

internal class RequireActivityProvider(
    private val fragment: ChatFragment,
) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
