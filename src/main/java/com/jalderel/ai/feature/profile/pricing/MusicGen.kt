/*
 * Immutable value grouping a name with pill text and its badge style.
 */
package com.jalderel.ai.feature.profile.pricing

internal data class MusicGen(val name: String, val pillText: String, val pillStyle: ModelBadgeStyle)
