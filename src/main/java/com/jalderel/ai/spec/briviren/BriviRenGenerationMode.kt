/*
 * Generation modes, each pairing a wire name with a model id and resolution.
 */
package com.jalderel.ai.spec.briviren

enum class BriviRenGenerationMode(
    val wireValue: String,
    val modelId: Int,
    val resolution: String,
) {
    ORIGINAL("original", 101, "720p"),
    ART_TEXT("art-text", 131, "768p"),
}
