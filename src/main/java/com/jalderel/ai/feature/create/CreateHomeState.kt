/*
 * Value type bundling the home cards, an optional credit count and the login flag.
 */
package com.jalderel.ai.feature.create

data class CreateHomeState(
    val cards: List<CreateCardItem>,
    val credits: Int?,
    val isLoggedIn: Boolean,
)
