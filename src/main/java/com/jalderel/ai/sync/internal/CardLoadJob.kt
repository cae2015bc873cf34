/*
 * Fetches a card's url without holding the lock. Then, under mutex, it maps the outcome to a card
 * status, stores it and publishes the card, but only if the card still exists and still points at
 * the same url.
 */
package com.jalderel.ai.sync.internal

import com.jalderel.ai.cache.CardId
import com.jalderel.ai.cache.DecodeLoadError
import com.jalderel.ai.cache.NetworkLoadError
import com.jalderel.ai.cache.TimeoutLoadError
import com.jalderel.ai.cache.UnknownLoadError
import com.jalderel.ai.cpsm.adapter.FetchException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.withLock

/**
 * Fetches [urlAtStart] and stores the outcome on the card [cardId],
 * unless the card is gone or now points at another url.
 */
suspend fun CardPoolController.loadCard(urlAtStart: String, cardId: String) {
    // Any throwable from the fetch other than cancellation becomes a retryable failure.
    val result = try {
        fetcher.fetch(urlAtStart).first
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled load stops instead of recording a failure.
        throw e
    } catch (e: Throwable) {
        FetchFailed(true, e)
    }
    mutex.withLock {
        val entry = cards[CardId(cardId)]
        // A card removed or repointed during the fetch keeps its current status, and nothing is
        // published.
        if (entry != null && entry.source.url == urlAtStart) {
            val status = when (result) {
                FetchSuccess.Fresh, FetchSuccess.Cached, FetchSuccess.Unchanged -> Loaded
                is FetchFailed -> {
                    val error = result.error
                    // Network, timeout and unknown errors are retryable and decode errors are not;
                    // any other throwable keeps FetchFailed's flag, which is true for errors
                    // caught above, and a null message becomes unknown.
                    val (loadError, retryable) = when (error) {
                        is FetchException.Network -> NetworkLoadError(error.reason) to true
                        is FetchException.Decode -> DecodeLoadError(error.reason) to false
                        FetchException.Timeout -> TimeoutLoadError to true
                        is FetchException.Unknown -> UnknownLoadError(error.reason) to true
                        else -> UnknownLoadError(error.message ?: "unknown") to result.retryable
                    }
                    LoadFailed(loadError, retryable)
                }
            }
            cards[CardId(cardId)] = entry.copy(status = status)
            publish(cardId)
        }
    }
}
