/*
 * Immutable wrapper around one RuntimeBriefSpine; equality compares that single field.
 */
package com.jalderel.ai.spec.agent.preview

data class CreativeBriefData(
    val runtimeBriefSpine: RuntimeBriefSpine,
)
