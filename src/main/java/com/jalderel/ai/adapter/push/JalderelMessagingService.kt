/*
 * Receives Firebase Cloud Messaging callbacks and hands them to the FcmPushAdapter supplied by
 * Koin. Each incoming message is turned into a PushMessage and dispatched at once on the calling
 * thread. Each new token is registered on a coroutine in a scope that the service owns. That scope
 * runs on the IO dispatcher and is cancelled in onDestroy, which ends any registration still in
 * progress.
 */
package com.jalderel.ai.adapter.push

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalderel.ai.spec.push.PushMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.util.concurrent.CancellationException

class JalderelMessagingService : FirebaseMessagingService() {

    /**
     * The adapter is resolved lazily, on first use, through the service's Koin injection.
     */
    private val pushAdapter: FcmPushAdapter by inject()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later token
     * registrations can still start.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun handleMessageReceived(type: String, title: String, body: String, data: Map<String, String>) {
        val message = PushMessage(
            type = type,
            title = title,
            body = body,
            data = data,
        )
        pushAdapter.dispatchMessage(message)
    }

    fun handleNewToken(token: String) {
        // Registration suspends on network calls, so it runs in the service scope instead of
        // blocking the callback.
        serviceScope.launch {
            try {
                pushAdapter.registerToken(token)
            } catch (e: CancellationException) {
                // Service destroyed/coroutine cancelled before completion; rethrow so cancellation propagates.
                Log.w(TAG, "Token register cancelled (service destroyed before completion)")
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Failed to register token", e)
            }
        }
    }

    // FCM entry points: the message's type, title and body come from its notification or data.
    override fun onMessageReceived(message: RemoteMessage) {
        // Missing data keys become empty strings. Notification title and body take priority over
        // the data keys. For example, a data-only message with title "Hi" gives title "Hi", and
        // one carrying a notification uses the notification's text.
        val data = message.data
        handleMessageReceived(
            type = data["type"].orEmpty(),
            title = message.notification?.title ?: data["title"].orEmpty(),
            body = message.notification?.body ?: data["body"].orEmpty(),
            data = data,
        )
    }

    override fun onNewToken(token: String) = handleNewToken(token)

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending registrations, which then reach the CancellationException
        // branch above.
        serviceScope.cancel()
    }

    companion object {
        private const val TAG = "FCM"
    }
}
