package com.jalderel.ai.feature.create

/**
 * Returns the fragment itself as the music-handoff view model owner.
 */
class HandoffFragmentProducer(
    private val fragment: CreateHomeFragment,
) : () -> Any {
    /**
     * Typed as Any, so the handoff owner producer must cast it to ViewModelStoreOwner.
     */
    override fun invoke(): Any = fragment
}
