package com.jalderel.ai.feature.create.fast.workspace

/**
 * How the reference edit dialog regenerates its target: EDIT modifies the image with the prompt
 * and may take other references as extras, REPLACE makes a new image from the prompt alone.
 */
enum class GenerationMode {
    EDIT,
    REPLACE,
}
