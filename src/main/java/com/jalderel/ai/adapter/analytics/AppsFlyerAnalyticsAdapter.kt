/*
 * Sends analytics events and a hashed user id to Firebase Analytics on every call, and also to
 * AppsFlyer once it has been initialized and started. `initialize` sets up AppsFlyer, seeds the
 * user id from the current session, starts collection, then keeps watching the session so id
 * changes follow logins and logouts. `log` builds one map of six common app fields plus the
 * sanitized event parameters. That map goes to Firebase as a Bundle and to AppsFlyer unchanged.
 * The `initialized` and `started` flags gate only the AppsFlyer calls.
 */
package com.jalderel.ai.adapter.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.appsflyer.AppsFlyerLib
import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.analytics.AppAnalyticsIds
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter
import com.jalderel.ai.spec.analytics.AppAnalyticsSanitizer
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.session.SessionService
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class AppsFlyerAnalyticsAdapter(
    context: Context,
    private val devKey: String,
    private val sessionService: SessionService,
    private val appVersion: String,
    private val appBuild: Int,
    private val distribution: String,
    private val environment: String,
    private val debug: Boolean,
    private val firebaseAnalytics: FirebaseAnalytics,
) : AppAnalyticsService {
    /**
     * Holds the hashed id last passed to both SDKs; it may be written from the main-thread session
     * collector or from any caller of `setUserId`.
     */
    @Volatile
    private var customerUserId: String? = null

    @Volatile
    private var started = false

    private val appContext = context.applicationContext
    private val appsFlyer = AppsFlyerLib.getInstance()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val initialized = AtomicBoolean(false)

    override fun initialize() {
        // A blank key leaves `initialized` false, so `log` and `setUserId` then reach only
        // Firebase.
        if (devKey.isBlank()) {
            if (debug) Log.w(TAG, "AppsFlyer disabled: missing dev key")
            return
        }
        // Only the first caller to flip the flag continues; repeated or concurrent calls return
        // here.
        if (!initialized.compareAndSet(false, true)) return

        runCatching {
            appsFlyer.init(devKey, null, appContext)
        }.onSuccess {
            val session = sessionService.currentSession.value
            // A logged-out session maps to null, so any previous id is cleared.
            setUserId(session.user?.userId.takeIf { session.isLoggedIn })
            startCollection()
            // The collector may first re-emit the id just seeded above, which only rewrites the
            // same hash; `distinctUntilChanged` drops later repeats.
            scope.launch {
                sessionService.currentSession
                    .map { session -> session.user?.userId.takeIf { session.isLoggedIn } }
                    .distinctUntilChanged()
                    .collect { setUserId(it) }
            }
        }.onFailure {
            // Clearing the flag lets a later `initialize` call try again.
            initialized.set(false)
            if (debug) Log.w(TAG, "AppsFlyer initialization failed", it)
        }
    }

    @Synchronized
    private fun startCollection() {
        // `@Synchronized` makes this check and the write of `started` atomic, so AppsFlyer is
        // started at most once.
        if (!initialized.get() || started) return
        runCatching {
            appsFlyer.stop(false, appContext)
            appsFlyer.start(appContext)
            started = true
        }.onFailure {
            if (debug) Log.w(TAG, "AppsFlyer start failed", it)
        }
    }

    override fun log(event: AppAnalyticsEvent, parameters: Map<AppAnalyticsParameter, Any?>) {
        // Capacity covers the caller's parameters plus the common fields. Sanitized entries are
        // added last, so a sanitized key that matches a common key replaces its value.
        val enrichedParameters = LinkedHashMap<String, Any>(parameters.size + COMMON_PARAMETER_COUNT).apply {
            put("platform", "android")
            put("app_version", appVersion)
            // Stored as a Long so `toBundle` writes it with `putLong`.
            put("app_build", appBuild.toLong())
            put("distribution", distribution)
            put("environment", environment)
            put("locale", Locale.getDefault().toLanguageTag())
            putAll(AppAnalyticsSanitizer.sanitize(event, parameters))
        }

        runCatching {
            firebaseAnalytics.logEvent(event.eventName, enrichedParameters.toBundle())
        }.onFailure {
            if (debug) Log.w(TAG, "Firebase event failed: ${event.eventName}", it)
        }
        // Events are skipped for AppsFlyer if start failed, even when init succeeded.
        if (initialized.get() && started) {
            runCatching {
                appsFlyer.logEvent(appContext, event.eventName, enrichedParameters)
            }.onFailure {
                if (debug) Log.w(TAG, "AppsFlyer event failed: ${event.eventName}", it)
            }
        }
    }

    override fun setUserId(userId: String?) {
        customerUserId = AppAnalyticsIds.userHash(userId)
        runCatching {
            firebaseAnalytics.setUserId(customerUserId)
        }.onFailure {
            if (debug) Log.w(TAG, "Firebase user id update failed", it)
        }
        // Before initialization only Firebase is updated; `initialize` later passes the session's
        // id to AppsFlyer.
        if (initialized.get()) {
            runCatching {
                appsFlyer.setCustomerUserId(customerUserId)
            }.onFailure {
                if (debug) Log.w(TAG, "AppsFlyer CUID update failed", it)
            }
        }
    }

    private companion object {
        const val TAG = "AppsFlyerAnalytics"
        const val COMMON_PARAMETER_COUNT = 6
    }
}

/**
 * Numbers are widened for the Bundle, so Int 7 becomes putLong 7L and Float 1.5f becomes putDouble
 * 1.5; any type not listed is stored as its `toString()` text.
 */
private fun Map<String, Any>.toBundle(): Bundle = Bundle().also { bundle ->
    forEach { (key, value) ->
        when (value) {
            is String -> bundle.putString(key, value)
            is Long -> bundle.putLong(key, value)
            is Int -> bundle.putLong(key, value.toLong())
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putDouble(key, value.toDouble())
            is Boolean -> bundle.putBoolean(key, value)
            else -> bundle.putString(key, value.toString())
        }
    }
}
