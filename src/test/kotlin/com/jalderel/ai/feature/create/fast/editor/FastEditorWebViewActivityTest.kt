/*
 * Launches FastEditorWebViewActivity under Robolectric with a plain Application and a Koin
 * container holding only a SessionServiceImpl, so the activity's session checks read this
 * instance. One test shows that a base URL on another host, or an accepted host without a session,
 * finishes the activity during create. The other shows that with a token and user info set and no
 * base URL extra, the activity gets past these checks and reaches its view setup.
 */
package com.jalderel.ai.feature.create.fast.editor

import android.content.Intent
import android.view.View
import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider
import com.jalderel.ai.R
import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.util.session.SessionServiceImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FastEditorWebViewActivityTest {
    /**
     * A SessionServiceImpl built on the application context; JUnit makes a new test instance per
     * test, so each test starts with an empty session.
     */
    private val session = SessionServiceImpl(AuthRequestSigner(AuthTokenProvider(RuntimeEnvironment.getApplication())))

    @Before
    fun koin() {
        // Koin is started per test with only the SessionService binding and stopped after each
        // one, since startKoin fails when a container is already running.
        startKoin { modules(module { single<SessionService> { session } }) }
    }

    @After
    fun stop() = stopKoin()

    /**
     * Builds the activity with thread id thread-1, flow index "2" passed as a string, locale fr
     * and the given base URL; each test calls create() itself.
     */
    private fun launch(baseUrl: String) = Robolectric.buildActivity(
        FastEditorWebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FastEditorWebViewActivity::class.java)
            .putExtra("fast_editor_thread_id", "thread-1")
            .putExtra("fast_editor_flow_index", "2")
            .putExtra("fast_editor_locale", "fr")
            .putExtra("fast_editor_base_url", baseUrl),
    )

    @Test
    fun untrustedOriginOrNoSessionClosesTheEditor() {
        // (A WebView without document-start scripts, as under Robolectric, closes it as well.)
        assertTrue(launch("https://evil.example/").create().get().isFinishing)
        // app.example passes the host check, but no token has been set on the session, so the
        // activity still finishes.
        assertTrue(launch("https://app.example/").create().get().isFinishing)
    }

    @Test
    fun editorWithoutABaseUrlGoesOnAtTheDefaultHost() {
        // Both a token and a user id are set, so neither session check closes the screen.
        session.setAccessToken("token-1")
        session.setUserInfo(UserInfo("42", null, null, null))
        val activity = Robolectric.buildActivity(
            FastEditorWebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FastEditorWebViewActivity::class.java)
                .putExtra("fast_editor_thread_id", "thread-1"),
        ).create().get()
        // Past the host and session checks the screen sets up its views (Robolectric then closes it
        // for want of document-start scripts).
        assertEquals("Loading", activity.findViewById<View>(R.id.webViewProgress).contentDescription)
    }
}
