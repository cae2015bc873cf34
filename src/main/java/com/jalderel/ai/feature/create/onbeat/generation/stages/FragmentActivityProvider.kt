/*
 * Supplies the fragment's host activity on each call, and requireActivity throws if the fragment
 * is not attached.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.fragment.app.FragmentActivity

class FragmentActivityProvider(private val fragment: MusicMatchingFragment) : kotlin.jvm.internal.Lambda<FragmentActivity>(0), Function0<FragmentActivity> {

    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
