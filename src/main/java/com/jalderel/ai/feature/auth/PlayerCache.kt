package com.jalderel.ai.feature.auth

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.json.Json

/**
 * Where a guest's pending actions wait for sign-in: a JSON list of [GuestAction] under
 * "pending_guest_actions" in [prefs], read and written with [json].
 */
class PlayerCache(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("guest_actions", Context.MODE_PRIVATE)
    val json: Json = Json { ignoreUnknownKeys = true }
}
