/*
 * Caller's output settings; removeWatermark is inverted into the payload's openWatermark.
 */
package com.jalderel.ai.spec.fast.create

data class FastCreateOptions(
    val aspectRatio: String,
    val resolution: String,
    val autoExecute: Boolean,
    val enablePublic: Boolean,
    val removeWatermark: Boolean,
)
