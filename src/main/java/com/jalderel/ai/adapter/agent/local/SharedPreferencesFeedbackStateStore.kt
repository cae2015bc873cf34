/*
 * Keeps per-thread like/dislike selections and feedback history as one JSON document under a
 * single SharedPreferences entry. Every call reads and decodes the whole document. recordSuccess
 * writes back a copy with the new selection and any new history entry added, and load converts the
 * document to domain types. Both public methods are synchronized on the instance, so one
 * read-modify-write cannot interleave with another call on the same store. A missing or unreadable
 * document counts as an empty state.
 */
package com.jalderel.ai.adapter.agent.local

import android.content.Context
import com.jalderel.ai.spec.agent.FeedbackHistoryEntry
import com.jalderel.ai.spec.agent.FeedbackSelection
import com.jalderel.ai.spec.agent.FeedbackStateKey
import com.jalderel.ai.spec.agent.FeedbackStateStore
import com.jalderel.ai.spec.agent.FeedbackStoredState
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * SharedPreferences feedback adapter (`fb-feedback` / `state`).
 *
 * Unknown JSON keys are ignored when reading the stored state.
 */
class SharedPreferencesFeedbackStateStore(
    context: Context,
) : FeedbackStateStore {
    private val preferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val json =
        Json {
            ignoreUnknownKeys = true
        }

    @Synchronized
    override fun load(): FeedbackStoredState = readStoredState().toDomain()

    @Synchronized
    override fun recordSuccess(
        threadId: String,
        itemId: String,
        selection: FeedbackSelection,
        historyEntry: FeedbackHistoryEntry?,
    ) {
        // The trimmed id is used for both the selection key and the history key, so a padded id
        // and its trimmed form share entries.
        val normalizedThreadId = threadId.trim()
        val current = readStoredState()
        // Adding a pair replaces any earlier value for the same key, so the latest selection wins.
        val nextFeedbackMap =
            current.feedbackMap +
                (FeedbackStateKey.make(normalizedThreadId, itemId) to selection.storageValue)
        // A null entry leaves history unchanged; otherwise the entry goes at the end of that
        // thread's list, which is created if absent.
        val nextHistoryMap =
            if (historyEntry == null) {
                current.feedbackHistoryMap
            } else {
                current.feedbackHistoryMap +
                    (
                        normalizedThreadId to
                            (
                                current.feedbackHistoryMap[normalizedThreadId].orEmpty() +
                                    historyEntry.toStored()
                            )
                    )
            }
        // apply() commits asynchronously and reports no failure, but the in-memory preferences
        // update at once, so the next read sees the new document.
        preferences.edit()
            .putString(
                STATE_KEY,
                json.encodeToString(
                    StoredFeedbackState.serializer(),
                    StoredFeedbackState(
                        feedbackMap = nextFeedbackMap,
                        feedbackHistoryMap = nextHistoryMap,
                    ),
                ),
            )
            .apply()
    }

    private fun readStoredState(): StoredFeedbackState {
        val raw = preferences.getString(STATE_KEY, null) ?: return StoredFeedbackState()
        // On any decode failure the state is empty, so the next recordSuccess overwrites the
        // unreadable document.
        return runCatching { json.decodeFromString(StoredFeedbackState.serializer(), raw) }
            .getOrDefault(StoredFeedbackState())
    }

    /**
     * Stored values other than the two known strings are dropped rather than failing the load.
     */
    private fun StoredFeedbackState.toDomain(): FeedbackStoredState =
        FeedbackStoredState(
            feedbackMap =
                feedbackMap
                .mapNotNull { (key, value) ->
                    when (value) {
                        FeedbackSelection.LIKE.storageValue -> key to FeedbackSelection.LIKE
                        FeedbackSelection.DISLIKE.storageValue -> key to FeedbackSelection.DISLIKE
                        else -> null
                    }
                }
                .toMap(),
            feedbackHistoryMap =
                feedbackHistoryMap.mapValues { (_, entries) ->
                    entries.map { entry ->
                        FeedbackHistoryEntry(
                            feedbackText = entry.feedback_text,
                            contextSummary = entry.context_summary,
                        )
                    }
                },
        )

    private val FeedbackSelection.storageValue: String
        get() = if (this == FeedbackSelection.LIKE) "like" else "dislike"

    private fun FeedbackHistoryEntry.toStored(): StoredFeedbackHistoryEntry =
        StoredFeedbackHistoryEntry(
            feedback_text = feedbackText,
            context_summary = contextSummary,
        )

    /**
     * Property names are the JSON keys, and the defaults let a document missing either map still
     * decode.
     */
    @Serializable
    data class StoredFeedbackState(
        val feedbackMap: Map<String, String> = emptyMap(),
        val feedbackHistoryMap: Map<String, List<StoredFeedbackHistoryEntry>> = emptyMap(),
    )

    /**
     * feedback_text has no default, so an entry lacking it fails the whole decode, which
     * readStoredState turns into an empty state.
     */
    @Serializable
    data class StoredFeedbackHistoryEntry(
        val feedback_text: String,
        val context_summary: String? = null,
    )

    private companion object {
        const val PREFERENCES_NAME = "fb-feedback"
        const val STATE_KEY = "state"
    }
}
