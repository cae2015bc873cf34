package com.jalderel.ai.feature.create.fast.editor

import com.jalderel.ai.spec.session.Session
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

// Editor contract: origin allowlist, locale support, and the fb-user session bootstrap script.
object FastEditorSupport {

    val allowedHosts: Set<String> = setOf("webapp.example", "www.webapp.example", "app.example")

    // The origin that ApiEnv's local setting names (this machine) is allowed too.
    private val localOrigin: HttpUrl? = config.apienv.ApiEnv.configuredLocalOrigin()?.toHttpUrlOrNull()

    val allowedOrigins: LinkedHashSet<String> = allowedHosts.mapTo(LinkedHashSet()) { "https://$it" }
        .apply { localOrigin?.let { add("${it.scheme}://${it.host}:${it.port}") } }

    // Locales supported by the editor.
    val supportedLocales: Set<String> =
        setOf("en", "zh", "de", "es", "fr", "hi", "it", "ja", "ko", "pt", "tw")

    fun isTrustedEditorUrl(value: String): Boolean {
        val url = value.trim().toHttpUrlOrNull() ?: return false
        return url.isAllowedOrigin() && url.encodedPath == "/" && url.query == null && url.fragment == null
    }

    /**
     * OkHttp reports 443 for https without an explicit port, so ":8443" or any userinfo fails;
     * the local origin must match in scheme, host and port.
     */
    fun HttpUrl.isAllowedOrigin(): Boolean =
        username.isEmpty() && password.isEmpty() && (scheme == "https" && host.lowercase() in allowedHosts && port == 443 ||
            localOrigin.let { it != null && scheme == it.scheme && host == it.host && port == it.port })

    // Builds a script that writes the persisted user state to localStorage under `fb-user`.
    // Throws when the session has no access token, no user, or a non-numeric user id.
    fun buildSessionScript(session: Session): String {
        val token = session.accessToken?.trim().orEmpty()
        if (token.isEmpty()) {
            throw IllegalArgumentException("Editor requires an authenticated session")
        }
        val user = session.user ?: throw IllegalStateException("Editor requires a hydrated user")
        // For example, " 42 " becomes 42, while "u42" throws.
        val userId = user.userId.trim().toLongOrNull()
            ?: throw IllegalStateException("Editor userId must be numeric for the Web user contract")
        val userObject = buildJsonObject {
            put("userId", userId)
            put("newUser", false)
            put("boundList", JsonArray(emptyList()))
            put("token", token)
            // The same token goes under both "token" and "accessToken", and again at state level.
            put("accessToken", token)
            user.displayName?.let { put("name", it) }
            user.email?.let { put("email", it) }
            user.avatarUrl?.let { put("avatar", it) }
        }
        val persisted = buildJsonObject {
            put("state", buildJsonObject {
                put("user", userObject)
                put("token", token)
                put("isAuthenticated", true)
                put("linkStep", 0)
                put("thirdSource", JsonNull)
                put("thirdUser", JsonNull)
            })
            put("version", 0)
        }
        // JsonPrimitive quotes and escapes the JSON text into a valid JS string literal. Storage
        // errors are swallowed, so the script never throws.
        return "(function(){try{localStorage.setItem('fb-user'," +
            "${JsonPrimitive(persisted.toString())});}catch(_){}})();"
    }
}
