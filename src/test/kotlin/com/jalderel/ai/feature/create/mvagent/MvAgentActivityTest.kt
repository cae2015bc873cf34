/*
 * Checks how MvAgentActivity and NetworkMonitor react to connectivity emulated through
 * Robolectric's ConnectivityManager shadow, with setInternet rewriting the active network's
 * capabilities. Changes are delivered by calling the registered network callbacks by hand and
 * idling the main looper. The last test starts its own Koin context with a real session and stub
 * services, queues a login-pending submit and checks that signing in resumes it against the page
 * store.
 */
package com.jalderel.ai.feature.create.mvagent

import android.net.ConnectivityManager
import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider
import com.jalderel.ai.adapter.fast.real.WebFastCapabilityAdapter
import com.jalderel.ai.spec.auth.LoginPendingAction
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.fast.capability.FastCapabilityService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationStatus
import com.jalderel.ai.spec.fast.guide.FastGuideClaimReward
import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode
import com.jalderel.ai.spec.fast.guide.FastGuideService
import com.jalderel.ai.spec.fast.guide.FastGuideStatus
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.util.session.SessionServiceImpl
import org.junit.Assert.assertNull
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.shadows.ShadowToast
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import network.NetworkMonitor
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

    /**
     * Gives the active network fresh capabilities, with NET_CAPABILITY_INTERNET only when
     * available is true.
     */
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
        // Without internet only the offline toast shows.
        assertEquals(View.VISIBLE, activity.binding.offlineToast.visibility)
        assertEquals(View.GONE, activity.binding.onlineContent.visibility)

        setInternet(true)
        // Each registered callback gets onAvailable by hand, so the screen checks the network
        // again now that it reaches the internet.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.binding.offlineToast.visibility)
        assertEquals(View.VISIBLE, activity.binding.onlineContent.visibility)
    }

    @Test
    fun aLostNetworkReChecksTheActiveOneAndReportsTheDisconnect() = runBlocking {
        setInternet(true)
        val store = NetworkMonitor(RuntimeEnvironment.getApplication())
        assertTrue(store.internetFlow.value)
        // last() is the callback the new NetworkMonitor has just registered.
        val callback = shadowOf(cm).networkCallbacks.last()

        // Another network that still reaches the internet keeps internetFlow true.
        val event = async(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) { store.connectionState.first() }
        callback.onLost(cm.activeNetwork!!)
        assertTrue(store.internetFlow.value)
        // The loss is still reported as a disconnect even though internet stays reachable.
        assertEquals(NetworkConnectionState.DISCONNECTED, event.await())

        setInternet(false)
        // With no internet on the active network, a loss drops internetFlow to false.
        callback.onLost(cm.activeNetwork!!)
        assertFalse(store.internetFlow.value)
    }

    @Test
    fun signInFeedsThePageStoreAndResumesTheSubmitThatWaitedForLogin() {
        val app = RuntimeEnvironment.getApplication()
        // A real SessionServiceImpl, so the sign-in below goes through the same session object the
        // activity gets from Koin.
        val session = SessionServiceImpl(AuthRequestSigner(AuthTokenProvider(app)))
        startKoin {
            modules(module {
                single<SessionService> { session }
                single<FastCapabilityService> { WebFastCapabilityAdapter() }
                // Signing in syncs the fast-create guide; this server offers none.
                single<FastGuideService> {
                    object : FastGuideService {
                        override suspend fun loadStatus() = Result.failure<FastGuideStatus>(IllegalStateException("offline"))
                        override suspend fun claimReward(stepCode: FastGuideRewardStepCode, flowUuid: String?, musicId: Long?) =
                            Result.failure<FastGuideClaimReward>(IllegalStateException("offline"))
                    }
                }
                // Authorization reports the model as authorized and not required, so it does not
                // stop the submit.
                single<FastCreateAuthorizationService> {
                    object : FastCreateAuthorizationService {
                        override suspend fun getStatus(modelId: Int) =
                            Result.success(FastCreateAuthorizationStatus("", "", authorized = true, required = false, scene = ""))
                        override suspend fun confirm(modelId: Int, source: String) = Result.success(true)
                    }
                }
            })
        }
        try {
            setInternet(true)
            // The pending submit is queued before the screen opens and before any sign-in.
            LoginPendingActionStore.set(LoginPendingAction.CompleteMvSubmit("MUSIC_VIDEO"))
            val activity = Robolectric.buildActivity(MvAgentActivity::class.java).setup().get()
            // User info, credits and then the access token are set while the screen is open.
            session.setUserInfo(UserInfo("u1", "Ann", null, null))
            session.setCredits(50)
            session.setAccessToken("token")

            // The resumed submit meets the store's gates: signed in with credits but no song yet.
            val deadline = System.currentTimeMillis() + 5_000
            while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // The resumed submit stops at the song check and shows the pick-song toast.
            assertEquals(app.getString(com.jalderel.ai.R.string.mv_submit_pick_song_first), ShadowToast.getTextOfLatestToast())
            val state = activity.mviStore.state.value
            // The page store holds the signed-in user id and the 50 credits.
            assertEquals("u1" to 50, state.userId to state.credits)
            // The pending action has been taken from the store, so it does not run again.
            assertNull(LoginPendingActionStore.peek())
        } finally {
            // stopKoin runs in finally so the global context started here never reaches another
            // test.
            stopKoin()
        }
    }
}
