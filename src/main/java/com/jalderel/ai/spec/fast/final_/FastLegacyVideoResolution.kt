/*
 * Holds video width and height as doubles, either of which may be null.
 */
package com.jalderel.ai.spec.fast.final_

data class FastLegacyVideoResolution(
    val width: Double?,
    val height: Double?,
)
