package app.auth

import android.content.Context
import android.content.SharedPreferences

/**
 * Private preferences that hold the signed-in user's access token and the session values saved
 * with it.
 */
class AuthTokenProvider(context: Context) {
    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("auth_session", Context.MODE_PRIVATE)

    fun getPreferences(): SharedPreferences = preferences

    /** Removes one stored value. */
    fun clear(key: String) {
        preferences.edit().remove(key).apply()
    }

    /** Removes one stored value, like [clear]. */
    fun delete(key: String) = clear(key)
}
