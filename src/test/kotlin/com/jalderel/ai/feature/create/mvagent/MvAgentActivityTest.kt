package com.jalderel.ai.feature.create.mvagent

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import network.AppPreferencesStore
import network.NetworkConnectionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MvAgentActivityTest {

    private val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

    private fun setInternet(available: Boolean) {
        val caps = ShadowNetworkCapabilities.newInstance()
        if (available) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun screenShowsTheOfflineToastUntilTheNetworkReachesTheInternet() {
        setInternet(false)
        val activity = Robolectric.buildActivity(MvAgentActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.binding.offlineToast.visibility)
        assertEquals(View.GONE, activity.binding.onlineContent.visibility)

        setInternet(true)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.binding.offlineToast.visibility)
        assertEquals(View.VISIBLE, activity.binding.onlineContent.visibility)
    }

    @Test
    fun aLostNetworkReChecksTheActiveOneAndReportsTheDisconnect() = runBlocking {
        setInternet(true)
        val store = AppPreferencesStore(RuntimeEnvironment.getApplication())
        assertTrue(store.internetFlow.value)
        val callback = shadowOf(cm).networkCallbacks.last()

        // Another network that still reaches the internet keeps internetFlow true.
        val event = async(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) { store.connectionState.first() }
        callback.onLost(cm.activeNetwork!!)
        assertTrue(store.internetFlow.value)
        assertEquals(NetworkConnectionState.DISCONNECTED, event.await())

        setInternet(false)
        callback.onLost(cm.activeNetwork!!)
        assertFalse(store.internetFlow.value)
    }
}
