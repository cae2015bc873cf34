package config.apienv

import android.content.Context
import android.content.SharedPreferences

class ApiEnvStore(context: Context) {
    val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A missing or unrecognised stored name falls back to the default instead of throwing.
     */
    fun getSelected(): ApiEnv = when (val name = prefs.getString(KEY_SELECTED, null)) {
        null -> defaultEnv()
        else -> ApiEnv.entries.firstOrNull { it.name == name } ?: defaultEnv()
    }

    /**
     * The checked URL is a constant, so every call returns the same env.
     */
    private fun defaultEnv(): ApiEnv =
        if ("https://api.service.example/".contains("staging")) ApiEnv.STAGING else ApiEnv.PROD

    private companion object {
        const val PREFS_NAME = "api_env"
        const val KEY_SELECTED = "api_env_selected"
    }
}
