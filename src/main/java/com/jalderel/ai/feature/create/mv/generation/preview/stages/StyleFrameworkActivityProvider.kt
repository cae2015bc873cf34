/*
 * Returns the style framework fragment's host activity when invoked, serving as the ViewModel
 * store owner; requireActivity throws if the fragment is detached.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class StyleFrameworkActivityProvider(fragment: StyleFrameworkFragment) : () -> FragmentActivity {
    private val fragment: Fragment = fragment

    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
