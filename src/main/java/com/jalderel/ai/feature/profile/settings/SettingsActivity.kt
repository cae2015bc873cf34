package com.jalderel.ai.feature.profile.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.jalderel.ai.R
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity

/**
 * Settings: language, GDPR consent, privacy policy, terms, delete account and logout. The
 * destructive rows show only while signed in and run from a confirm dialog (SettingsClickListener).
 */
class SettingsActivity : AdaptiveBaseActivity() {

    val authService by lazy(AuthServiceProvider(this))
    val languageService by lazy(LanguageServiceProvider(this))
    val networkMonitor by lazy(PreferenceStoreProvider(this))
    val sessionService by lazy(SessionServiceProvider(this))
    val navigatorHolder by lazy(NavigatorProvider(this))
    val sharedEventHolder by lazy(AppEventBusProvider(this))
    val consentStore by lazy(SettingsConsentStoreProvider(this))

    /** The language screen answers RESULT_OK after a switch; this screen then redraws in it. */
    val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<View>(R.id.settings_back).setOnClickListener { SettingsAction(this, 2).invoke() }
        intArrayOf(
            R.id.settings_row_language, R.id.settings_row_consent, R.id.settings_row_privacy,
            R.id.settings_row_terms, R.id.settings_row_delete_account, R.id.settings_row_logout,
        ).forEachIndexed { action, id -> findViewById<View>(id).setOnClickListener(SettingsClickListener(this, action)) }
        findViewById<TextView>(R.id.settings_language_value).text = languageService.currentLanguage.value.displayName
        val loggedIn = sessionService.currentSession.value.isLoggedIn
        findViewById<View>(R.id.settings_row_delete_account).visibility = if (loggedIn) View.VISIBLE else View.GONE
        findViewById<View>(R.id.settings_row_logout).visibility = if (loggedIn) View.VISIBLE else View.GONE
    }

    fun openUrl(url: String) {
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            .onFailure { Toast.makeText(this, R.string.auth_cannot_open_link, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        /** Read by SettingsAction before each action; carries no value of its own. */
        const val CLASS_INIT_MARKER: Int = 0
    }
}
