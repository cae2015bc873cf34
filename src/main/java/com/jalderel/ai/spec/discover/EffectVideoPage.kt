/*
 * Carries one page of effect videos, a nullable anchor string and an end flag.
 */
package com.jalderel.ai.spec.discover

data class EffectVideoPage(
    val anchor: String?,
    val end: Boolean,
    val list: List<EffectVideo>,
)
