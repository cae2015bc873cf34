/*
 * Holds fixed option sets for the MV agent screen: the aspect-ratio and resolution strings, the
 * character presets taken from CharacterCatalog, and the feature-flag key names.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.feature.create.mvagent.character.CharacterCatalog

object MvAgentConstants {

    val aspectRatios = setOf("16:9", "9:16", "1:1", "4:3", "3:4")

    val presets = CharacterCatalog.characters

    val resolutions = setOf("720p", "1080p")

    /**
     * Logical implication: false only when antecedent is true and consequent is false, so
     * implies(false, false) is true.
     */
    fun implies(antecedent: Boolean, consequent: Boolean): Boolean = !antecedent || consequent

    val featureFlagKeys = setOf(
        "custom_model_ids",
        "legacy_ext",
        "posthog_assignment",
        "custom_upload_agreement",
        "agent_public_dialog",
        "agent_resolution_dialog",
        "coupon_badge",
        "model_compatibility_restrictions"
    )
}
