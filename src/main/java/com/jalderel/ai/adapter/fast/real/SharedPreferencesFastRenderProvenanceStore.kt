/*
 * Stores creation and render watermark flags as booleans in one private SharedPreferences file,
 * under keys built from the arguments. Creation keys are a SHA-256 hex digest of the
 * length-prefixed thread id and flow index. Render keys join the scope's stableKey, its watermark
 * branch and the record id. Reads return null for a key never written, so "not recorded" stays
 * distinct from false. Writes go through apply(), which persists asynchronously.
 */
package com.jalderel.ai.adapter.fast.real

import android.content.Context
import com.jalderel.ai.spec.fast.final_.FastRenderProvenanceStore
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

class SharedPreferencesFastRenderProvenanceStore(context: Context) : FastRenderProvenanceStore {
    private val preferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun creationWatermark(threadId: String, flowIndex: String?): Boolean? {
        require(threadId.isNotBlank()) { "threadId must not be blank" }
        // An empty flow index becomes null, so "" and null read the same legacy key.
        val exactFlowIndex = flowIndex?.takeIf { it.isNotEmpty() }
        return readBoolean(creationKey(threadId, exactFlowIndex))
    }

    override fun rememberCreationWatermark(
        threadId: String,
        flowIndex: String?,
        watermark: Boolean,
    ) {
        require(threadId.isNotBlank()) { "threadId must not be blank" }
        // Same empty-to-null rule as the read, so a write and a later read resolve to one key.
        val exactFlowIndex = flowIndex?.takeIf { it.isNotEmpty() }
        preferences.edit().putBoolean(creationKey(threadId, exactFlowIndex), watermark).apply()
    }

    override fun renderWatermark(scope: FastRenderScopeKey, recordId: Long): Boolean? =
        readBoolean(renderKey(scope, recordId))

    override fun rememberRenderWatermark(
        scope: FastRenderScopeKey,
        recordId: Long,
        watermark: Boolean,
    ) {
        // The stored flag must equal the scope's own branch; a scope whose watermark is null can
        // never pass, since the argument is non-null.
        require(scope.watermark == watermark) {
            "render watermark must match the exact render scope branch"
        }
        preferences.edit().putBoolean(renderKey(scope, recordId), watermark).apply()
    }

    private fun creationKey(threadId: String, flowIndex: String?): String {
        // A null flow index falls back to one shared key for all flows of the thread.
        val flow = flowIndex ?: LEGACY_FLOW
        // Length prefixes keep the parts apart: thread "a|b" with flow "c" hashes "3:a|b|1:c",
        // while thread "a" with flow "b|c" hashes "1:a|3:b|c".
        return "creation_" + sha256("${threadId.length}:$threadId|${flow.length}:$flow")
    }

    private fun renderKey(scope: FastRenderScopeKey, recordId: Long): String {
        val watermark = when (scope.watermark) {
            null -> "unknown"
            true -> "watermark"
            false -> "clean"
        }
        return "render_${scope.stableKey()}_${watermark}_$recordId"
    }

    /**
     * The contains check makes a missing key return null, so the false default is never returned
     * for it.
     */
    private fun readBoolean(key: String): Boolean? =
        if (preferences.contains(key)) preferences.getBoolean(key, false) else null

    private fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(StandardCharsets.UTF_8))
        // Each byte becomes two lowercase hex digits, giving 64 characters.
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xFF) }
    }

    private companion object {
        const val PREFERENCES_NAME = "fast_render_provenance"
        const val LEGACY_FLOW = "<all-flows>"
    }
}
