package com.jalderel.ai.feature.create

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

// Supplies the fragment itself as the owner for its view models.
class CreateHomeFragmentOwner(
    private val fragment: CreateHomeFragment,
) : Function0<Fragment> {

    /**
     * Returns the same instance on every call.
     */
    override fun invoke(): Fragment {
        return fragment
    }
}
