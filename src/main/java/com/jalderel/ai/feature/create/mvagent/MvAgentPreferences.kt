package com.jalderel.ai.feature.create.mvagent

import android.content.Context
import android.content.SharedPreferences

/**
 * The MV agent's saved choices: "auto_agent" and "public_visibility" as the strings "true"/"false",
 * and the boolean "resolution_warning_dismissed".
 */
class MvAgentPreferences(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("mv_agent_preferences", Context.MODE_PRIVATE)

    val sharedPreferences: SharedPreferences get() = prefs
}
