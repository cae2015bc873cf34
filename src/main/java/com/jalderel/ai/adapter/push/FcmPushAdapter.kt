/*
 * Keeps the device's push token in sync with the backend and passes incoming push messages on to
 * collectors. The last registered token is cached in private shared preferences under "fcm_token".
 * Registering sends the token to the API with retries, and unregistering removes it the same way.
 * The cache changes only after the API call succeeds. Messages enter through dispatchMessage and
 * reach subscribers of onMessage through one shared flow.
 */
package com.jalderel.ai.adapter.push

import android.content.Context
import com.jalderel.ai.network.JalderelApi
import com.jalderel.ai.network.retry.withRetry
import com.jalderel.ai.spec.push.PushMessage
import com.jalderel.ai.spec.push.PushService
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlin.coroutines.cancellation.CancellationException

class FcmPushAdapter(
    private val context: Context,
    private val api: JalderelApi,
) : PushService {

    private val prefs = context.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE)
    /**
     * With no replay, a message emitted while nobody collects is not kept. Ten extra slots let
     * tryEmit succeed without suspending while a slow collector catches up.
     */
    private val _messages = MutableSharedFlow<PushMessage>(extraBufferCapacity = 10)

    override fun onMessage(): SharedFlow<PushMessage> = _messages

    override fun getStoredToken(): String? {
        return prefs.getString("fcm_token", null)
    }

    fun dispatchMessage(message: PushMessage) {
        _messages.tryEmit(message)
    }

    override suspend fun registerToken(token: String): Result<Unit> {
        // If the same token is already cached, it is already registered, so no network call is
        // made.
        if (prefs.getString("fcm_token", null) == token) {
            return Result.success(Unit)
        }
        return try {
            withRetry {
                api.registerDeviceToken(
                    mapOf("token" to token, "platform" to "android")
                )
            }
            // The token is cached only after the API call succeeds, so a failed attempt leaves the
            // cache unchanged and the next call tries again.
            prefs.edit().putString("fcm_token", token).apply()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun unregisterToken(): Result<Unit> {
        // With no cached token there is nothing to remove on the server, so this reports success.
        val token = prefs.getString("fcm_token", null) ?: return Result.success(Unit)
        return try {
            withRetry {
                api.unregisterDeviceToken(mapOf("token" to token))
            }
            prefs.edit().remove("fcm_token").apply()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
