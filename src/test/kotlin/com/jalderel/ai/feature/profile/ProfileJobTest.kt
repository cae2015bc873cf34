/*
 * Runs the profile tab and the screens it opens against the test server. It covers the signed-in
 * user's name and email, and a nickname edit that is trimmed and saved. It also covers an avatar
 * that is picked, cropped and uploaded, settings logout and language change, the work cards
 * opening the task center, and the credit history list. Each test signs in its own user and builds
 * MainActivity. Each screen a click starts is built from the intent returned by nextStarted, and
 * idleUntil waits for each visible result.
 */
package com.jalderel.ai.feature.profile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.feature.profile.credits.CreditHistoryActivity
import com.jalderel.ai.feature.profile.settings.LanguageActivity
import com.jalderel.ai.feature.profile.userinfo.AvatarCropActivity
import org.robolectric.annotation.GraphicsMode
import com.jalderel.ai.feature.profile.settings.SettingsActivity
import com.jalderel.ai.stub.StubSession
import com.jalderel.ai.ui.widgets.task.TaskCenterActivity
import com.jalderel.ai.spec.language.LanguageService
import com.jalderel.ai.spec.session.SessionService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** Job 5: the profile tab (signed-in user, nickname, avatar, work cards), its settings (logout, language) and the credit history. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ProfileJobTest : AppJobTest() {

    @Test
    fun theProfileTabShowsTheUserAndSavesANewNickname() {
        val user = signIn("lena@example.com")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.nav_profile).performClick()
        val profile = activity.currentFragment as ProfileFragment
        val nickname = profile.requireView().findViewById<TextView>(R.id.tvNickname)
        // For this user the nickname shown is "lena".
        idleUntil { nickname.text.toString() == "lena" }
        assertEquals("lena@example.com", profile.requireView().findViewById<TextView>(R.id.tvEmail).text.toString())

        profile.requireView().findViewById<View>(R.id.btnEdit).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("nickname_edit") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("nickname_edit") as DialogFragment).requireDialog()
        // The surrounding spaces must be trimmed both on screen and in the server's user name.
        dialog.findViewById<EditText>(R.id.etNickname).setText("  Lena K  ")
        dialog.findViewById<View>(R.id.btnSave).performClick()
        idleUntil { nickname.text.toString() == "Lena K" }
        assertEquals("Lena K", user.name)
    }

    /** Opens the profile tab signed in and clicks the first shown of [ids]; returns the screen it starts. */
    private fun openFromProfile(vararg ids: Int): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_profile).performClick()
        // The wait also needs a loaded nickname, so the profile data is in place before the click.
        // Only the first shown id among those given is clicked.
        idleUntil { ids.any { main.findViewById<View>(it).isShown } && main.findViewById<TextView>(R.id.tvNickname).text.isNotEmpty() }
        main.findViewById<View>(ids.first { main.findViewById<View>(it).isShown }).performClick()
        return nextStarted(main)
    }

    @Test
    fun settingsLogoutEndsTheSessionAndReturnsToTheHomeTab() {
        signIn("sam@example.com")
        val session = GlobalContext.get().get<SessionService>()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, openFromProfile(R.id.layoutSettings)).setup().get()
        settings.findViewById<View>(R.id.settings_row_logout).performClick()
        // Logout asks for confirmation in a dialog, and its positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm_positive).performClick()
        idleUntil { settings.isFinishing }
        // Logout clears the session's access token. It then starts MainActivity with main_tab set
        // to 1.
        assertNull(session.getAccessTokenSync())
        val home = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component?.className)
        assertEquals(1, home.getIntExtra("main_tab", -1))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPickedPhotoIsCroppedUploadedAndSavedAsTheAvatar() {
        val user = signIn("fay@example.com")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_profile).performClick()
        idleUntil { main.findViewById<TextView>(R.id.tvNickname).text.isNotEmpty() }
        main.findViewById<View>(R.id.ivAvatar).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("avatar_preview")?.view != null }
        main.supportFragmentManager.findFragmentByTag("avatar_preview")!!.requireView().findViewById<View>(R.id.btnAvatarChange).performClick()
        val photo = java.io.File(main.cacheDir, "me.png")
        // A 300x200 PNG is written to the cache and handed back as the picker's result.
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // The picker, started for result, gets RESULT_OK with the file's URI. The profile then
        // starts the crop screen for result.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
        val cropRequest = shadowOf(main).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(AvatarCropActivity::class.java, cropRequest).setup().visible().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        crop.findViewById<View>(R.id.btnCropConfirm).performClick()
        idleUntil { crop.isFinishing }
        // The crop screen's result is delivered back to MainActivity by hand, which starts the
        // upload.
        shadowOf(main).receiveResult(cropRequest, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        idleUntil { user.avatar != null }
        // The saved avatar URL must end with the key of an upload the server received.
        assertTrue(user.avatar!!, server.state.uploads.keys.any { user.avatar!!.endsWith(it) })
    }

    @Test
    fun settingsLanguageSwitchesTheAppLanguage() {
        signIn("eve@example.com")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, openFromProfile(R.id.layoutSettings)).setup().get()
        settings.findViewById<View>(R.id.settings_row_language).performClick()
        val language = Robolectric.buildActivity(LanguageActivity::class.java, nextStarted(settings)).setup().get()
        val rows = language.findViewById<RecyclerView>(R.id.rvLanguages)
        idleUntil { rows.childCount > 1 }
        val languages = GlobalContext.get().get<LanguageService>()
        // Any available language other than the current one is picked. Its row is found by its
        // position in availableLanguages.
        val other = languages.availableLanguages().first { it != languages.currentLanguage.value }
        rows.getChildAt(languages.availableLanguages().indexOf(other)).performClick()
        idleUntil { language.isFinishing }
        // The language screen finishes with RESULT_OK, and the service now reports the new
        // language.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(language).resultCode)
        assertEquals(other, languages.currentLanguage.value)
    }

    @Test
    fun aWorkCardOpensTheTaskCenterWhereTheSameWorkOpens() {
        val user = signIn("noa@example.com")
        // Two sessions go straight into the server state, the older first. The profile shows the
        // newer one as card 1 and the older as card 2.
        val older = StubSession(server.state.nextId(), user.id, "flow-rooftop", mapOf("prompt" to "Rainy rooftop"))
        val newer = StubSession(server.state.nextId(), user.id, "flow-neon", mapOf("prompt" to "Neon city"))
        listOf(older, newer).forEach { server.state.sessions[it.id] = it }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_profile).performClick()
        idleUntil { main.findViewById<TextView>(R.id.tvWorkTitle2).text.toString() == "Rainy rooftop" }
        assertEquals("Neon city", main.findViewById<TextView>(R.id.tvWorkTitle1).text.toString())
        main.findViewById<View>(R.id.cardWork2).performClick()
        val center = Robolectric.buildActivity(TaskCenterActivity::class.java, nextStarted(main)).setup().get()
        val list = center.findViewById<RecyclerView>(R.id.rv_tasks)
        // The rows are searched for the older prompt rather than read at a fixed position.
        idleUntil { (0 until list.childCount).any { "Rainy rooftop" in texts(list.getChildAt(it)) } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { "Rainy rooftop" in texts(it) }.performClick()
        // Opening that row passes the older session's flowUuid on as task_id.
        assertEquals(older.flowUuid, nextStarted(center).getStringExtra("task_id"))
    }

    @Test
    fun theCreditHistoryListsTheServersRecords() {
        val user = signIn("kai@example.com")
        // Spending 30 credits adds a record. The history must show it as "-30", next to the user's
        // first record as a positive amount.
        server.state.spend(user, 30, "MV render")
        // Two ids are given for the credit history row, and whichever one is shown is clicked.
        val intent = openFromProfile(R.id.layoutCreditHistory, R.id.layoutCreditHistoryUnsub)
        val history = Robolectric.buildActivity(CreditHistoryActivity::class.java, intent).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.rvCredits)
        idleUntil { list.childCount == 2 }
        assertTrue(texts(list).toString(), texts(list).containsAll(listOf("-30", "+" + user.creditRecords[0].amount)))
    }
}
