package network

import android.content.Context
import android.content.SharedPreferences
import com.jalderel.ai.spec.user.UserProfile
import org.json.JSONObject

/**
 * Keeps the last loaded profile on disk under "cached_profile", so the profile tab can show it
 * before the network answers; logout and account deletion remove the key.
 */
class ProfileCache(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("profile_cache", Context.MODE_PRIVATE)

    /** The cached profile; null when none is stored or the stored text can't be read. */
    var cachedProfile: UserProfile?
        get() = prefs.getString(KEY, null)?.let { text -> runCatching { decode(JSONObject(text)) }.getOrNull() }
        set(value) {
            val editor = prefs.edit()
            if (value == null) editor.remove(KEY) else editor.putString(KEY, encode(value).toString())
            editor.apply()
        }

    private fun encode(profile: UserProfile) = JSONObject()
        .put("userId", profile.userId)
        .put("nickname", profile.nickname)
        .put("email", profile.email ?: JSONObject.NULL)
        .put("avatarUrl", profile.avatarUrl ?: JSONObject.NULL)
        .put("credits", profile.credits)
        .put("subscriptionLabel", profile.subscriptionLabel ?: JSONObject.NULL)
        .put("isMember", profile.isMember)
        .put("planBadge", profile.planBadge)

    private fun decode(json: JSONObject) = UserProfile(
        userId = json.getString("userId"),
        nickname = json.getString("nickname"),
        email = json.optNullable("email"),
        avatarUrl = json.optNullable("avatarUrl"),
        credits = json.getInt("credits"),
        subscriptionLabel = json.optNullable("subscriptionLabel"),
        isMember = json.getBoolean("isMember"),
        planBadge = json.getString("planBadge"),
    )

    private fun JSONObject.optNullable(name: String): String? = if (isNull(name)) null else getString(name)

    private companion object {
        const val KEY = "cached_profile"
    }
}
