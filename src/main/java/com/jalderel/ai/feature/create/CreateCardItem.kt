/*
 * Holds one card's text, size flag and the createType emitted when selected.
 */
package com.jalderel.ai.feature.create

data class CreateCardItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val isLarge: Boolean,
    val createType: String,
)
