/*
 * Builds capabilities from pairs of mode id and resolution, and picks the mode to use for a
 * request. Without an original/720p pair it returns the fixed original-only default. Otherwise
 * prices come from the id map and are null when the id is missing.
 */
package com.jalderel.ai.spec.briviren

object BriviRenCapabilitiesPolicy {
    fun fromModes(
        modes: List<Pair<String, String>>,
        creditsPerSecondById: Map<String, Double> = emptyMap()
    ): BriviRenCapabilities {
        if (modes.none { it.first == "original" && it.second == "720p" }) {
            return BriviRenCapabilities.originalOnly
        }
        // Only the art-text/768p pair enables art text; other resolutions are ignored.
        val artText = modes.firstOrNull { it.first == "art-text" && it.second == "768p" }
        return BriviRenCapabilities(
            original = BriviRenGenerationProfile(
                mode = BriviRenGenerationMode.ORIGINAL,
                creditsPerSecond = creditsPerSecondById["original"]
            ),
            artText = artText?.let {
                BriviRenGenerationProfile(
                    mode = BriviRenGenerationMode.ART_TEXT,
                    creditsPerSecond = creditsPerSecondById["art-text"]
                )
            }
        )
    }

    fun resolveMode(
        requestedArtText: Boolean,
        capabilities: BriviRenCapabilities
    ): BriviRenGenerationMode =
        if (requestedArtText && capabilities.allowsArtText) BriviRenGenerationMode.ART_TEXT
        else BriviRenGenerationMode.ORIGINAL
}
