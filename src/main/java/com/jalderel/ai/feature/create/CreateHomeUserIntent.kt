/*
 * User inputs to CreateHomeStore: select a card by id, or overwrite login state and credits.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.mvi.UserIntent

sealed class CreateHomeUserIntent : UserIntent {
    data class SelectCard(val cardId: String) : CreateHomeUserIntent()
    data class SetUserSession(val isLoggedIn: Boolean, val credits: Int?) : CreateHomeUserIntent()
}
