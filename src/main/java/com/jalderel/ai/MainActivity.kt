/*
 * Keeps one fragment per bottom-navigation tab, tagged "tab_<index>", and switches tabs by hiding
 * the others rather than removing them. onCreate wires the navigation, starts coroutines for the
 * inbox badge, the login and started-state collectors and push token registration, then picks the
 * first tab. selectItem is the path for a full tab change: it sets the navigation highlight, then
 * shows the fragment. Intents carrying a tab extra or a download task id steer the screen both at
 * launch and in onNewIntent.
 */
package com.jalderel.ai

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.slidingpanelayout.widget.ScreenStateCollector
import app.listener.DelegatingAdapter
import app.state.SharedEventHolder
import badge.InboxBadge
import com.jalderel.ai.feature.create.fast.creative.FastCreativeCarouselDialogFragment
import com.jalderel.ai.feature.create.workspace.CreateWorkspaceHost
import com.jalderel.ai.feature.create.workspace.WorkspaceHost
import com.jalderel.ai.feature.home.PrefsHolder
import com.jalderel.ai.feature.profile.auth.PelneFenDialog
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.push.PushMessage
import com.jalderel.ai.spec.push.PushService
import kotlinx.coroutines.launch
import navigation.NavigatorHolder
import progress.showDownloadProgress

/**
 * Hosts the five tabs behind the bottom navigation, opens what the creative picker chose, and
 * while started follows logins, logouts and push messages.
 */
class MainActivity : AppCompatActivity(), WorkspaceHost, CreateWorkspaceHost {
    /**
     * Each service comes from a lazy provider holding this activity, so nothing is resolved until
     * its first read.
     */
    val sharedEventHolder: SharedEventHolder by lazy(MainActivityServiceProvider(this))
    val pushService: PushService by lazy(MainActivityPushServiceProvider(this))
    val analytics: AppAnalyticsService by lazy(MainActivityAnalyticsServiceProvider(this))
    val navigator: NavigatorHolder by lazy(MainActivityTokenServiceProvider(this))

    var sessionExpiredShown = false
    var pushRegistrationPending = true
    var currentFragment: Fragment? = null
        private set
    /**
     * showTab replaces it on every switch, and onSaveInstanceState stores it under KEY_TAB.
     */
    private var currentTab = MainItem.HOME.id
    private var currentMode = ActivityMode.Tabs
    val mode: ActivityMode get() = currentMode

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MainItem.entries.forEach { item ->
            findViewById<View>(item.viewId).apply {
                setOnClickListener(ClickRouter(0, this@MainActivity, item))
                setOnTouchListener(PressScaleTouchListener())
            }
        }
        // Registered with this activity as lifecycle owner, so a result is delivered only while
        // the activity is at least STARTED and is held until then.
        supportFragmentManager.setFragmentResultListener("fast_creative_picker_result", this, DelegatingAdapter(this, 14))
        findViewById<View>(R.id.nav_create_new).setOnClickListener { FastCreativeCarouselDialogFragment().show(supportFragmentManager, "fast_creative_picker") }
        // The unread push count shows on the inbox item until the inbox tab shows.
        lifecycleScope.launch {
            // For example, a count of 3 shows nav_inbox_unread formatted with 3; 0 shows the plain
            // label. The collection runs as long as lifecycleScope does.
            InboxBadge.unreadCount.collect { findViewById<TextView>(R.id.nav_inbox).text = if (it > 0) getString(R.string.nav_inbox_unread, it) else getString(R.string.nav_inbox) }
        }
        lifecycleScope.launch { StartedLifecycleObserver(this@MainActivity).run() }
        lifecycleScope.launch { LoginLifecycleCollector.run(this@MainActivity) }
        lifecycleScope.launch { StartedLifecycleCollector(this@MainActivity).invoke() }
        // With no stored token, nothing is launched here.
        pushService.getStoredToken()?.let { token ->
            lifecycleScope.launch { PushTokenRegistration(this@MainActivity, token).register() }
        }
        // Saved state wins, then the intent extra, then HOME. For example, after a rotation on
        // Discover, tab 2 comes back even if the launch intent named Profile.
        selectItem(savedInstanceState?.getInt(KEY_TAB) ?: intent.getIntExtra(NavigatorHolder.EXTRA_MAIN_TAB, MainItem.HOME.id))
        // Only on a fresh start, so recreation does not reopen the download sheet for the same
        // intent.
        if (savedInstanceState == null) openDownloadTask(intent)
        // The age gate asks for a birth date at each start until one is stored.
        if (savedInstanceState == null && !PrefsHolder(this, 1).prefs.contains("birth_year")) PelneFenDialog().show(supportFragmentManager, "age_gate")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaced so that later reads of intent see the newest one.
        setIntent(intent)
        // A tab route from the navigator brings this activity forward on that tab.
        if (intent.hasExtra(NavigatorHolder.EXTRA_MAIN_TAB)) selectItem(intent.getIntExtra(NavigatorHolder.EXTRA_MAIN_TAB, currentTab))
        openDownloadTask(intent)
    }

    /** The finished-download notification opens this activity with the task to show in the progress sheet. */
    private fun openDownloadTask(intent: Intent) {
        // Without the extra, nothing is shown.
        val taskId = intent.getStringExtra("open_download_task_id") ?: return
        showDownloadProgress(supportFragmentManager, taskId, "main_download_progress", null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, currentTab)
    }

    fun selectItem(id: Int) {
        // The highlight is set before the fragment switch; calling showTab alone would leave the
        // highlight as it was.
        selectBottomNav(id)
        showTab(id)
    }

    fun setMode(mode: ActivityMode) {
        currentMode = mode
        // A user who logged out lands on the home feed.
        if (mode == ActivityMode.ExternalPage) selectItem(MainItem.HOME.id)
    }

    suspend fun handlePushMessage(message: PushMessage) = ScreenStateCollector(this, 2).emit(message)

    override fun showTab(index: Int) {
        val tag = "tab_$index"
        // A fragment found by its tag is reused, so its state survives tab switches; otherwise
        // IndexedValueSupplier builds a new one for this index.
        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: IndexedValueSupplier(index)() as Fragment
        supportFragmentManager.beginTransaction().apply {
            // Only fragments tagged "tab_" are hidden, so dialogs such as the age gate or the
            // picker stay as they are.
            supportFragmentManager.fragments.filter { it !== fragment && it.tag?.startsWith("tab_") == true }.forEach { hide(it) }
            // Added once into main_container under its tag; later switches only show it.
            if (fragment.isAdded) show(fragment) else add(R.id.main_container, fragment, tag)
        }.commitNow()
        currentFragment = fragment
        currentTab = index
        // Opening the inbox resets the count, and the badge collector turns the label back to
        // plain.
        if (index == MainItem.INBOX.id) InboxBadge.unreadCount.value = 0
    }

    override fun selectBottomNav(index: Int) {
        // Only the item whose id matches is selected; an index matching no item leaves all of them
        // unselected.
        MainItem.entries.forEach { findViewById<View>(it.viewId).isSelected = it.id == index }
    }

    /**
     * An expanded workspace hides the bottom navigation; a collapsed one shows it.
     */
    override fun setWorkspaceExpanded(expanded: Boolean) = setWorkspaceChromeVisible(!expanded)

    override fun setWorkspaceChromeVisible(visible: Boolean) {
        findViewById<View>(R.id.main_bottom_nav).isVisible = visible
    }

    companion object {
        private const val KEY_TAB = "main_tab"
        const val STABILITY_FLAGS = 0

        fun animateScale(view: View, scale: Float, duration: Long) {
            // Both axes animate from their current values; a new call on the same view replaces a
            // scale animation still running.
            view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
        }
    }
}
