/*
 * A named label linked to an effect type through effectsTypeId.
 */
package com.jalderel.ai.spec.discover

data class EffectLabel(
    val id: Long,
    val effectsTypeId: Long,
    val labelName: String,
)
