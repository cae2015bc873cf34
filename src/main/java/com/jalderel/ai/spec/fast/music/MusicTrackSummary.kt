/*
 * A plain value type holding two required strings, with data-class equality and copying.
 */
package com.jalderel.ai.spec.fast.music

data class MusicTrackSummary(
    val title: String,
    val subtitle: String
)
