package com.jalderel.ai.feature.create.fast.workspace

/** Phase of a beat in a dance movement score; [apiValue] is its wire name. */
enum class FastDanceMovementPhase(val apiValue: String) {
    FreshStart("fresh_start"),
    CarriesIn("carries_in"),
    Develops("develops"),
    Lands("lands"),
}

/** The phase under the name the score beats use. */
typealias DanceMovementPhase = FastDanceMovementPhase
