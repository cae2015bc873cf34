/*
 * Describes one option with its id, title, optional subtitle and an enabled flag.
 */
package com.jalderel.ai.feature.create.fast.creative

data class FastCreativeOption(
    @JvmField val id: String,
    val title: String,
    val subtitle: String?,
    val enabled: Boolean,
)
