/*
 * Checks how ApiEnvStore picks the API environment. The stored name selects an environment, and an
 * unreadable name falls back to PROD. A local-origin system property overrides the stored choice
 * and points every base URL at that origin.
 */
package config.apienv

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiEnvStoreTest {
    private val store = ApiEnvStore(RuntimeEnvironment.getApplication())

    /**
     * The property is global to the JVM, so it is cleared after each test to keep it from changing
     * the next one's choice.
     */
    @After
    fun clearSetting() {
        System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
    }

    @Test
    fun storedNameSelectsTheEnvironmentAndUnknownNamesFallBackToProd() {
        assertEquals(ApiEnv.PROD, store.getSelected())
        store.setSelected(ApiEnv.STAGING)
        assertEquals(ApiEnv.STAGING, store.current())
        assertEquals("staging", store.getSelected().getName())
        // An unknown raw name written straight into preferences is read back as PROD.
        store.prefs.edit().putString("api_env_selected", "NOPE").commit()
        assertEquals(ApiEnv.PROD, store.getSelected())
    }

    @Test
    fun localOriginSettingWinsAndPointsEveryBaseUrlAtThisMachine() {
        store.setSelected(ApiEnv.STAGING)
        // The property wins over the stored STAGING and selects LOCAL.
        System.setProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY, "http://127.0.0.1:9123")
        val env = store.getSelected()
        assertEquals(ApiEnv.LOCAL, env)
        // Each base URL is the origin plus a trailing slash, with service paths such as briviren
        // and dance added under it.
        assertEquals("http://127.0.0.1:9123/", env.baseUrl)
        assertEquals("http://127.0.0.1:9123/briviren/", env.briviRenBaseUrl)
        assertEquals("http://127.0.0.1:9123/dance/", env.fastAgentOrigins().dance)
    }
}
