package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.fragment.app.FragmentActivity

/**
 * Each call runs requireActivity, which throws if the fragment is detached.
 */
internal val GenerateMaterialsFragment.requireActivityCompat: () -> FragmentActivity
    get() = { requireActivity() }

/** The owner producer of the materials stage's view model lookup ([requireActivityCompat]). */
typealias MaterialsActivityGetter = () -> FragmentActivity
