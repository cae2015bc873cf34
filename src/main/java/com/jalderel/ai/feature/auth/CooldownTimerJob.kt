/*
 * Sends one CooldownTick to the login store each second, sixty times, then returns.
 */
package com.jalderel.ai.feature.auth

import kotlinx.coroutines.delay

internal class CooldownTimerJob(private val loginViewHolder: LoginViewHolder) {
    suspend fun run() {
        repeat(60) {
            delay(1_000)
            loginViewHolder.store.send(LoginResultIntent.CooldownTick)
        }
    }
}
