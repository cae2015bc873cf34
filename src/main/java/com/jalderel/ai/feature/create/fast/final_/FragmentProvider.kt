/*
 * Hands back the same FastFinalPreviewFragment as a plain Fragment on every call.
 */
package com.jalderel.ai.feature.create.fast.final_

import androidx.fragment.app.Fragment

internal class FragmentProvider(
    private val fragment: FastFinalPreviewFragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
