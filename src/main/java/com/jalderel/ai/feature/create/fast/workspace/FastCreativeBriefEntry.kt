/*
 * Holds one creative brief entry whose title, meta and body may each be null.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastCreativeBriefEntry(
    val title: String?,
    val meta: String?,
    val body: String?,
)
