/*
 * Maps scene preset ids to wire ids for three themes: Solo, Duet and Pet. Each theme map accepts
 * both short UI ids and full wire ids, and every wire id maps to itself, so resolving an id twice
 * gives the same result. The short ids "studio" and "bar" appear in both the Solo and Pet maps
 * with different targets, so the theme must be known to resolve them. featureForPreset picks a
 * theme for a bare id, label gives a display name, and defaultPresetId defers to the feature's own
 * property.
 */
package com.jalderel.ai.spec.briviren

object BriviRenScenes {
    const val SOLO_DEFAULT = "singing-studio-microphone"
    const val DUET_DEFAULT = "duet-podcast"
    const val PET_DEFAULT = "pet-bar-stage-guitar"

    private val solo = mapOf(
        "studio" to SOLO_DEFAULT,
        "fisheye" to "singing-fisheye",
        "supercar" to "singing-supercar",
        "jazz" to "singing-jazz-club",
        "bar" to "singing-bar-guitar",
        "home" to "singing-home-sofa",
        SOLO_DEFAULT to SOLO_DEFAULT,
        "singing-fisheye" to "singing-fisheye",
        "singing-supercar" to "singing-supercar",
        "singing-jazz-club" to "singing-jazz-club",
        "singing-bar-guitar" to "singing-bar-guitar",
        "singing-home-sofa" to "singing-home-sofa",
    )

    private val duet = mapOf(
        "duet" to DUET_DEFAULT,
        "native" to "duet-native",
        "diner" to "duet-diner",
        "lazy" to "duet-lazy-bed",
        "polaroid" to "duet-polaroid",
        DUET_DEFAULT to DUET_DEFAULT,
        "duet-native" to "duet-native",
        "duet-diner" to "duet-diner",
        "duet-lazy-bed" to "duet-lazy-bed",
        "duet-polaroid" to "duet-polaroid",
    )

    private val pet = mapOf(
        "bar" to PET_DEFAULT,
        "journey" to "pet-journey-campsite",
        "skiing" to "pet-skiing-snowboard",
        "studio" to "pet-studio-microphone",
        "cowboy" to "pet-cowboy-road",
        PET_DEFAULT to PET_DEFAULT,
        "pet-journey-campsite" to "pet-journey-campsite",
        "pet-skiing-snowboard" to "pet-skiing-snowboard",
        "pet-studio-microphone" to "pet-studio-microphone",
        "pet-cowboy-road" to "pet-cowboy-road",
    )

    /**
     * Returns null when the id is not in that theme's map; for example, "studio" gives
     * "pet-studio-microphone" under PET but SOLO_DEFAULT under SOLO.
     */
    fun wireId(feature: BriviRenFeature, uiOrWireId: String): String? = map(feature)[uiOrWireId]

    fun matchesFeature(feature: BriviRenFeature, presetId: String): Boolean = wireId(feature, presetId) != null

    // Ids shared between themes (e.g. "studio", "bar") resolve to Duet, then Pet, before Solo.
    fun featureForPreset(presetId: String): BriviRenFeature? {
        // Solo wins here only for ids unique to it; for example, "bar" is in both solo and pet but
        // not duet, so it skips this and the duet check and returns PET.
        if (solo.containsKey(presetId) && !pet.containsKey(presetId) && !duet.containsKey(presetId)) {
            return BriviRenFeature.SOLO
        }
        if (duet.containsKey(presetId)) {
            return BriviRenFeature.DUET
        }
        if (pet.containsKey(presetId)) {
            return BriviRenFeature.PET
        }
        if (solo.containsKey(presetId)) {
            return BriviRenFeature.SOLO
        }
        return null
    }

    /**
     * Ignores theme, so the shared short id "bar" is labelled "Bar" for both Solo and Pet, and any
     * unlisted id is returned unchanged as its own label.
     */
    fun label(presetId: String): String = when (presetId) {
        "studio", SOLO_DEFAULT, "pet-studio-microphone" -> "Studio"
        "fisheye", "singing-fisheye" -> "Fisheye"
        "supercar", "singing-supercar" -> "Supercar"
        "jazz", "singing-jazz-club" -> "Jazz"
        "bar", "singing-bar-guitar", PET_DEFAULT -> "Bar"
        "home", "singing-home-sofa" -> "Home"
        "duet", DUET_DEFAULT -> "Duet"
        "native", "duet-native" -> "Native"
        "diner", "duet-diner" -> "Diner"
        "lazy", "duet-lazy-bed" -> "Lazy"
        "polaroid", "duet-polaroid" -> "Polaroid"
        "journey", "pet-journey-campsite" -> "Journey"
        "skiing", "pet-skiing-snowboard" -> "Skiing"
        "cowboy", "pet-cowboy-road" -> "Cowboy"
        else -> presetId
    }

    /**
     * Reads the feature's defaultScenePresetId rather than the *_DEFAULT constants above.
     */
    fun defaultPresetId(feature: BriviRenFeature): String = feature.defaultScenePresetId

    /**
     * The when has no else branch, so it compiles only while these three cases cover every
     * BriviRenFeature value.
     */
    private fun map(feature: BriviRenFeature): Map<String, String> = when (feature) {
        BriviRenFeature.SOLO -> solo
        BriviRenFeature.DUET -> duet
        BriviRenFeature.PET -> pet
    }
}
