package com.jalderel.ai.feature

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.core.content.FileProvider
import com.jalderel.ai.JalderelApplication
import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.stub.StubServer
import com.jalderel.ai.stub.StubUser
import com.jalderel.ai.stub.billing.StubPlayBillingService
import config.apienv.ApiEnv
import org.junit.After
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Frame of the job tests: the app's own start (JalderelApplication's Koin) against the backend stand-in. Each test class
 * carries `@LazyApplication(ON)`, so the application starts after [startServer] has pointed the API clients at it;
 * [startServer] then puts the host online and installs the Play billing stand-in.
 */
@Config(application = JalderelApplication::class)
abstract class AppJobTest {
    protected lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
        System.setProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY, server.baseUrl)
        goOnline()
        installPlayStore()
        // The app's FileProvider, attached as a phone attaches it when the app starts. That drops the roots androidx keeps per
        // authority in a static map, which one JVM keeps from an earlier test's data dir (each test gets its own).
        Robolectric.buildContentProvider(FileProvider::class.java).create()
    }

    /** The Play store's billing service stand-in answers the billing library: found by its bind action, bound to its Binder. */
    protected fun installPlayStore() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addServiceIfNotPresent(StubPlayBillingService.COMPONENT)
        shadowOf(app.packageManager).addIntentFilterForService(StubPlayBillingService.COMPONENT, android.content.IntentFilter(StubPlayBillingService.BIND_ACTION))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(StubPlayBillingService.bindIntent(), StubPlayBillingService.COMPONENT, StubPlayBillingService(app, server.state))
    }

    /** The host is online, as a phone with a network is: its default network has the INTERNET capability. */
    protected fun goOnline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    @After
    fun stopServer() {
        stopKoin()
        server.stop()
        System.clearProperty(ApiEnv.LOCAL_ORIGIN_PROPERTY)
    }

    /** Runs the main looper, its clock going on by [step] a turn (longer for a poll's delay), until [done] holds (network replies arrive on other threads). */
    protected fun idleUntil(step: java.time.Duration = java.time.Duration.ofMillis(50), done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met in time")
    }

    /** The next screen [activity] starts, once it has started one (Robolectric keeps started screens on one stack, newest first, so take each off). */
    protected fun nextStarted(activity: android.app.Activity): android.content.Intent {
        var started: android.content.Intent? = null
        idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /** The texts a view tree shows, depth first. */
    protected fun texts(view: android.view.View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A session as the email sign-in leaves it: the stand-in's token and the user's info. */
    protected fun signIn(email: String): StubUser {
        RuntimeEnvironment.getApplication()
        val user = server.state.signUp(email)
        val session = GlobalContext.get().get<SessionService>()
        session.setAccessToken(server.state.issueToken(user).first)
        session.setUserInfo(UserInfo(userId = user.id.toString(), displayName = user.name, email = user.email, avatarUrl = null))
        return user
    }
}
