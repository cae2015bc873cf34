/*
 * Supplies the chat fragment's activity, and throws if the fragment is not attached.
 */
package com.jalderel.ai.feature.create.mv.generation.chat

import androidx.fragment.app.FragmentActivity

internal class RequireActivityProvider2(
    private val fragment: ChatFragment
) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
