package com.jalderel.ai.feature.create

/**
 * Returns the fragment itself as the view model owner.
 */
class FragmentSelfProducer(
    private val fragment: CreateHomeFragment,
) : () -> Any {
    /**
     * Typed as Any, so callers must cast it to ViewModelStoreOwner.
     */
    override fun invoke(): Any = fragment
}
