/*
 * Immutable value holding an effect's id, name and cover URL, plus nullable music id and name.
 */
package com.jalderel.ai.feature.home

data class EffectSource(
    val effectId: Long,
    val effectName: String,
    val coverUrl: String,
    val musicId: Long?,
    val musicName: String?
)
