/*
 * Checks that ProfileCache keeps a UserProfile in shared preferences, so that new instances over
 * the same context read it back. The cached value reads as null once the key is removed or holds a
 * value that can't be parsed.
 */
package network

import com.jalderel.ai.spec.user.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileCacheTest {

    @Test
    fun cachedProfileSurvivesANewInstanceAndLogoutRemovesIt() {
        val context = RuntimeEnvironment.getApplication()
        val profile = UserProfile("7", "Ann", null, "https://img.example/a.png", 120, null, isMember = true, planBadge = "PRO")
        // Each line builds a new instance, so only what was stored in preferences can carry over.
        ProfileCache(context).cachedProfile = profile
        assertEquals(profile, ProfileCache(context).cachedProfile)

        // Removing the key directly, as logout would, leaves nothing to read.
        ProfileCache(context).prefs.edit().remove("cached_profile").apply()
        assertNull(ProfileCache(context).cachedProfile)

        // A value that can't be parsed reads as null rather than throwing.
        ProfileCache(context).prefs.edit().putString("cached_profile", "{broken").apply()
        assertNull(ProfileCache(context).cachedProfile)
    }
}
