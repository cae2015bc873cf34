/*
 * Picks a private SharedPreferences file by kind: 1 opens the age-gate file through the
 * application context, and any other value opens the guest-likes file.
 */
package com.jalderel.ai.feature.home

import android.content.Context
import android.content.SharedPreferences

class PrefsHolder(context: Context, kind: Int) {
    val prefs: SharedPreferences = when (kind) {
        1 -> context.applicationContext.getSharedPreferences("age_gate_prefs", Context.MODE_PRIVATE)
        else -> context.getSharedPreferences("guest_likes", Context.MODE_PRIVATE)
    }
}
