package com.jalderel.ai.spec.briviren

/**
 * imageCount is the exact image count validate requires; wireValue matches feature strings
 * isBriviRen detects.
 */
enum class BriviRenFeature(val wireValue: String, val imageCount: Int) {
    SOLO("photo-karaoke", 1),
    DUET("duet", 2),
    PET("pet-sing", 1);

    val sessionTitlePrefix: String
        get() = when (this) {
            SOLO -> "Photo Karaoke"
            DUET -> "Duet"
            PET -> "Pet Karaoke"
        }

    val defaultScenePresetId: String
        get() = when (this) {
            SOLO -> "singing-studio-microphone"
            DUET -> "duet-podcast"
            PET -> "pet-bar-stage-guitar"
        }
}
