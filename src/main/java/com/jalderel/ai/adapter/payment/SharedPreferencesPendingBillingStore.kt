/*
 * Keeps a JSON list of pending billing records for each account in private SharedPreferences,
 * stored under the SHA-256 hex digest of the account ID. Both save and remove read the current
 * list through records, change it by order ID and write it back with commit, which throws if the
 * write fails.
 */
package com.jalderel.ai.adapter.payment

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import java.security.MessageDigest

/** アカウントごとの保留中課金レコードを SharedPreferences に保存するストア。 */
internal class SharedPreferencesPendingBillingStore(context: Context) : PendingBillingStore {
    /**
     * ignoreUnknownKeys lets stored records that have extra fields still decode, and explicitNulls
     * = false leaves null properties out when encoding.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun records(accountId: String): List<PendingBillingRecord> {
        val encoded = preferences.getString(key(accountId), null) ?: return emptyList()
        // Undecodable JSON reads as an empty list, and the filter drops any record whose accountId
        // differs from the one requested.
        return runCatching {
            json.decodeFromString<List<PendingBillingRecord>>(encoded)
        }.getOrDefault(emptyList()).filter { it.accountId == accountId }
    }

    override fun save(record: PendingBillingRecord) {
        // Replacing by orderId keeps at most one record per order, and the new record goes last.
        val updated = records(record.accountId)
            .filterNot { it.orderId == record.orderId }
            .plus(record)
        // commit writes synchronously and returns false on failure, which check turns into an
        // IllegalStateException.
        val saved = preferences.edit()
            .putString(key(record.accountId), json.encodeToString<List<PendingBillingRecord>>(updated))
            .commit()
        check(saved) { "Unable to persist pending billing record" }
    }

    override fun remove(accountId: String, orderId: String) {
        val updated = records(accountId).filterNot { it.orderId == orderId }
        val editor = preferences.edit()
        // Removing the last record deletes the key instead of storing an empty list.
        if (updated.isEmpty()) {
            editor.remove(key(accountId))
        } else {
            editor.putString(key(accountId), json.encodeToString<List<PendingBillingRecord>>(updated))
        }
        check(editor.commit()) { "Unable to remove pending billing record" }
    }

    /** アカウント ID の SHA-256 ハッシュ（16 進文字列）を保存キーにする。 */
    private fun key(accountId: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(accountId.toByteArray())
        // Each byte becomes two lowercase hex digits, so every key is 64 characters long.
        return digest.joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val PREFERENCES_NAME = "app_bff_pending_billing"

        // One key byte as two lowercase hex digits.
        fun formatHexByte(byte: Byte): String = "%02x".format(byte)

        // The settings of the store's Json instance.
        fun configureJson(builder: JsonBuilder) {
            builder.ignoreUnknownKeys = true
            builder.encodeDefaults = true
            builder.explicitNulls = false
        }
    }
}
