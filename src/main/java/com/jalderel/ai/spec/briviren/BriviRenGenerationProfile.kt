/*
 * Pairs a generation mode with a per-second credit rate, which may be null.
 */
package com.jalderel.ai.spec.briviren

data class BriviRenGenerationProfile(
    val mode: BriviRenGenerationMode,
    val creditsPerSecond: Double?,
)
