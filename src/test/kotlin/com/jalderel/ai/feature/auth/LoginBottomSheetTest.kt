/*
 * Shows LoginBottomSheet in a themed FragmentActivity backed by a Koin graph. The graph holds a
 * real SessionServiceImpl and a ProfileSyncer over a UserService whose profile fetch always fails.
 * The sheet's result comes back through the login_dialog_result fragment result, which the
 * listener stores in loggedIn. The tests check that an email enables sending a code and that
 * skipping reports false. They also check that flushPendingGuestActions reports true and clears a
 * readable guest-action queue but leaves an unreadable one.
 */
package com.jalderel.ai.feature.auth

import android.content.Context
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider
import com.jalderel.ai.R
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.spec.user.CreditFilter
import com.jalderel.ai.spec.user.CreditHistoryPage
import com.jalderel.ai.spec.user.UserProfile
import com.jalderel.ai.spec.user.UserService
import com.jalderel.ai.util.session.ProfileSyncer
import com.jalderel.ai.util.session.SessionServiceImpl
import kotlinx.coroutines.flow.Flow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoginBottomSheetTest {
    /** Signed out: every profile fetch fails, as it does without a token. */
    private class SignedOut : UserService {
        /**
         * Only getProfile is expected to be called. Every other member throws, so a test that
         * reaches one fails.
         */
        override suspend fun getProfile(): Result<UserProfile> = Result.failure(IllegalStateException("401"))
        override suspend fun updateNickname(nickname: String): Result<UserProfile> = error("unused")
        override suspend fun updateAvatar(avatarUrl: String): Result<UserProfile> = error("unused")
        override suspend fun getCredits(): Result<Int> = error("unused")
        override suspend fun getCreditHistory(filter: CreditFilter, startTime: Long?, endTime: Long?, page: Int, pageSize: Int): Result<CreditHistoryPage> = error("unused")
        override fun currentProfile(): Flow<UserProfile?> = error("unused")
        override suspend fun getWhichStripe(): Result<String> = error("unused")
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null means no result was delivered; true or false is copied from the result's logged_in key.
     */
    private var loggedIn: Boolean? = null

    @Before
    fun setUp() {
        val session = SessionServiceImpl(AuthRequestSigner(AuthTokenProvider(app)))
        // Koin is started per test and stopped in tearDown, so each test gets a fresh graph and
        // session.
        startKoin {
            modules(module {
                single<SessionService> { session }
                single { ProfileSyncer(session, SignedOut()) }
            })
        }
    }

    @After
    fun tearDown() = stopKoin()

    private fun showSheet(): LoginBottomSheet {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set on the activity before setup so the sheet inflates under the app theme.
        val activity = controller.get().apply { setTheme(R.style.Theme_Jalderel) }
        controller.setup()
        // Registered with the activity as lifecycle owner, which setup has already started, so
        // results are delivered.
        activity.supportFragmentManager.setFragmentResultListener("login_dialog_result", activity) { _, result ->
            loggedIn = result.getBoolean("logged_in")
        }
        val sheet = LoginBottomSheet()
        sheet.show(activity.supportFragmentManager, "login")
        // Idles the main looper so the show transaction commits before requireView is called.
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    @Test
    fun anEmailEnablesSendCodeAndSkippingReportsNoLogin() {
        val sheet = showSheet()
        val view = sheet.requireView()
        view.findViewById<android.widget.EditText>(R.id.et_email).setText("mia@example.com")
        assertTrue(view.findViewById<android.view.View>(R.id.btn_send_code).isEnabled)
        // Typing an email on its own delivers no result.
        assertNull(loggedIn)

        view.findViewById<android.view.View>(R.id.tv_skip).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, loggedIn)
    }

    @Test
    fun aSuccessfulLoginClearsQueuedGuestActionsButKeepsAnUnreadableQueue() {
        val prefs = app.getSharedPreferences("guest_actions", Context.MODE_PRIVATE)
        prefs.edit().putString("pending_guest_actions", """[{"type":"like","targetId":"7"}]""").commit()
        // Calls flushPendingGuestActions directly in place of a full login, and it still delivers
        // logged_in as true.
        showSheet().flushPendingGuestActions()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, loggedIn)
        assertFalse(prefs.contains("pending_guest_actions"))

        prefs.edit().putString("pending_guest_actions", "not json").commit()
        showSheet().flushPendingGuestActions()
        // A queue that is not valid JSON is left exactly as stored.
        assertEquals("not json", prefs.getString("pending_guest_actions", null))
    }
}
