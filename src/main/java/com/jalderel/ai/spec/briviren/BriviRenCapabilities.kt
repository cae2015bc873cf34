/*
 * Holds the original generation profile and an optional art-text one; asking for ART_TEXT when no
 * art-text profile exists yields the original profile.
 */
package com.jalderel.ai.spec.briviren

data class BriviRenCapabilities(
    val original: BriviRenGenerationProfile,
    val artText: BriviRenGenerationProfile?
) {
    val allowsArtText: Boolean get() = artText != null

    fun profile(mode: BriviRenGenerationMode): BriviRenGenerationProfile =
        if (mode == BriviRenGenerationMode.ART_TEXT) artText ?: original else original

    companion object {
        /**
         * Fallback with no art text, priced at the lip-sync per-second rate.
         */
        val originalOnly = BriviRenCapabilities(
            original = BriviRenGenerationProfile(
                mode = BriviRenGenerationMode.ORIGINAL,
                creditsPerSecond = BriviRenCreditPolicy.LIP_SYNC_CREDITS_PER_SECOND.toDouble()
            ),
            artText = null
        )
    }
}
