/*
 * Runs the whole email sign-in through real activities under Robolectric, with the server state
 * inherited from AppJobTest. The flow is: MainActivity's profile tab, its log-in button, the
 * started intent resolved to LoginActivity, its login sheet, the email typed and the code sent,
 * then the code the server stored typed box by box. It ends by checking that the login activity
 * finished with RESULT_OK, that the session service holds the server's user and a token, and that
 * the profile shows the email.
 */
package com.jalderel.ai.feature.auth

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.spec.session.SessionService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.Shadows.shadowOf

/** Job 6: signed out, the profile's log-in button opens LoginActivity (ACTION_LOGIN); the email code signs in, and the profile shows the user. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SignInJobTest : AppJobTest() {

    /**
     * The main controller is kept so that the profile can be paused and resumed after login.
     */
    @Test
    fun theEmailCodeFromTheServerSignsTheUserIn() {
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainController.get()
        main.findViewById<View>(R.id.nav_profile).performClick()
        // The log-in button appears only once the profile fragment has been laid out, so the test
        // waits for it before clicking.
        idleUntil { main.findViewById<View>(R.id.btnLogin)?.isShown == true }
        main.findViewById<View>(R.id.btnLogin).performClick()
        val intent = nextStarted(main)
        // The intent is resolved through the package manager, which checks that the manifest
        // routes the started intent to LoginActivity.
        assertEquals(LoginActivity::class.java.name, main.packageManager.resolveActivity(intent, 0).activityInfo.name)

        // LoginActivity is built from the exact intent MainActivity started.
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        idleUntil { login.supportFragmentManager.findFragmentByTag("login_dialog")?.view != null }
        val sheet = login.supportFragmentManager.findFragmentByTag("login_dialog")!!.requireView()
        sheet.findViewById<EditText>(R.id.et_email).setText("omar@example.com")
        sheet.findViewById<View>(R.id.btn_send_code).performClick()
        // The test waits for both the server-side code for this address and the verify stage on
        // screen, because the code is read from the server next.
        idleUntil { server.state.emailCodes["omar@example.com"] != null && sheet.findViewById<View>(R.id.stage_verify).isShown }
        val boxes = listOf(R.id.code_box_0, R.id.code_box_1, R.id.code_box_2, R.id.code_box_3, R.id.code_box_4, R.id.code_box_5)
        // Each digit goes into its own box in order; filling the last box submits the code, with
        // no separate tap.
        server.state.emailCodes["omar@example.com"]!!.forEachIndexed { i, digit -> sheet.findViewById<EditText>(boxes[i]).setText(digit.toString()) }

        // The login activity finishing is the signal that verification succeeded.
        idleUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val session = GlobalContext.get().get<SessionService>()
        // The session's user id must be the server's id for this email, compared as a string.
        assertEquals(server.state.userByEmail("omar@example.com")!!.id.toString(), session.currentSession.value.user?.userId)
        assertTrue(session.getAccessTokenSync()!!.isNotEmpty())

        // Pausing and resuming MainActivity gives the profile screen a resume pass, after which
        // its email field must show the signed-in address.
        mainController.pause().resume()
        idleUntil { main.findViewById<android.widget.TextView>(R.id.tvEmail).text.toString() == "omar@example.com" }
    }
}
