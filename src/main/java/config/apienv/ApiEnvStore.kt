package config.apienv

import android.content.Context
import android.content.SharedPreferences

class ApiEnvStore(context: Context) {
    val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A missing or unrecognised stored name falls back to the default instead of throwing. The
     * local origin setting ([ApiEnv.LOCAL_ORIGIN_PROPERTY]) wins over the stored name.
     */
    fun getSelected(): ApiEnv = if (ApiEnv.configuredLocalOrigin() != null) ApiEnv.LOCAL else when (val name = prefs.getString(KEY_SELECTED, null)) {
        null -> defaultEnv()
        else -> ApiEnv.entries.firstOrNull { it.name == name } ?: defaultEnv()
    }

    /** The environment in use now: the one [getSelected] gives. */
    @get:JvmName("selectedEnv")
    val selected: ApiEnv get() = getSelected()

    fun current(): ApiEnv = getSelected()

    /** Stores [env]; the API clients read it at the next start. */
    fun setSelected(env: ApiEnv) {
        prefs.edit().putString(KEY_SELECTED, env.name).apply()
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
