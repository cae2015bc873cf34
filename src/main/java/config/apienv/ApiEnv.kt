package config.apienv

import com.jalderel.ai.network.api.FastAgentOriginSet
import com.jalderel.ai.network.api.FastAgentOrigins

/**
 * The backend environments [ApiEnvStore] chooses from. Every URL ends with a slash, as Retrofit
 * requires of a base URL.
 *
 * LOCAL is this machine: the backend stand-in in stubs/, at the origin that the system property
 * [LOCAL_ORIGIN_PROPERTY] names (for example `-Djalderel.api.origin=http://127.0.0.1:8080/`).
 * While that setting is present, [ApiEnvStore] selects LOCAL whatever is stored, so runs and tests
 * reach no host named below.
 */
enum class ApiEnv {
    PROD,
    STAGING,
    LOCAL;

    /** Base URL of the app API and of the billing API. */
    val baseUrl: String
        get() = when (this) {
            PROD -> "https://api.service.example/"
            STAGING -> "https://api.staging.service.example/"
            LOCAL -> localOrigin()
        }

    /** Base URL of the photo karaoke API. */
    val briviRenBaseUrl: String
        get() = when (this) {
            PROD -> "https://briviren.service.example/"
            STAGING -> "https://briviren.staging.service.example/"
            LOCAL -> localOrigin() + "briviren/"
        }

    /** Fast Agent origins: production ones for PROD, the test ones for STAGING. */
    fun fastAgentOrigins(): FastAgentOriginSet = when (this) {
        PROD -> FastAgentOriginSet(FastAgentOrigins.STORYBOARD_PRODUCTION, FastAgentOrigins.DANCE_PRODUCTION)
        STAGING -> FastAgentOrigins.test
        LOCAL -> FastAgentOriginSet(localOrigin() + "storyboard/", localOrigin() + "dance/")
    }

    /** The lower-case name, which the analytics setup tests for "staging". */
    fun getName(): String = name.lowercase()

    companion object {
        const val LOCAL_ORIGIN_PROPERTY = "jalderel.api.origin"
        private const val DEFAULT_LOCAL_ORIGIN = "http://127.0.0.1:8080/"

        /** The origin the setting names, ending with a slash, or null when it is not set. */
        fun configuredLocalOrigin(): String? =
            System.getProperty(LOCAL_ORIGIN_PROPERTY)?.trim()?.takeIf { it.isNotEmpty() }
                ?.let { if (it.endsWith("/")) it else "$it/" }

        private fun localOrigin(): String = configuredLocalOrigin() ?: DEFAULT_LOCAL_ORIGIN
    }
}
