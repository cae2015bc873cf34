/*
 * Groups the failure messages for loading, nickname updates and avatar updates.
 */
package com.jalderel.ai.feature.profile

data class ProfileUiText(
    val loadFailed: String,
    val nicknameUpdateFailed: String,
    val avatarUpdateFailed: String,
)
