/*
 * Routes callbacks from OkHttp, Coil, fragment results, billing, window insets, activity results
 * and swipe-to-refresh into the app's screens through one class. The kind number picks the branch,
 * and target is cast to the type that branch expects. Every override casts target when the
 * callback fires, so a mismatched kind and target pair fails with a ClassCastException then, not
 * at construction. The adapter keeps no state beyond these two fields. Its branches read and
 * update stores, view models and layouts owned by the target.
 */
package app.listener

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import coil.request.ImageRequest

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.adapter.payment.RealPlayBillingGateway
import com.jalderel.ai.feature.auth.LoginActivity
import com.jalderel.ai.feature.create.fast.workspace.ReferencePanelView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspacePlayerLayout
import com.jalderel.ai.feature.create.musiccover.MusicCoverParamsActivity
import com.jalderel.ai.feature.create.mvagent.MvAgentActivity
import com.jalderel.ai.feature.create.mvagent.MvAgentUserIntent
import com.jalderel.ai.feature.create.onbeat.effectinput.OnbeatEffectInputActivity
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateActivity
import com.jalderel.ai.feature.create.onbeat.template.TemplateUserIntent
import com.jalderel.ai.feature.create.v2m.V2mParamsActivity
import com.jalderel.ai.feature.create.workspace.MvWorkspaceHost
import com.jalderel.ai.feature.home.HomeFragment
import com.jalderel.ai.feature.home.HomeUserIntent
import com.jalderel.ai.feature.inbox.InboxFragment
import com.jalderel.ai.feature.inbox.InboxUserIntent
import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter
import com.jalderel.ai.spec.auth.LoginPendingActionStore
import com.jalderel.ai.ui.widgets.download.DownloadProgressSheet
import com.jalderel.ai.ui.widgets.download.saveExportToUri
import com.jalderel.ai.ui.widgets.music.MusicPickerUtils
import com.jalderel.ai.ui.widgets.task.TaskCenterUserIntent
import com.jalderel.ai.ui.widgets.task.TaskCenterView


import app.tasks.DownloadItem
import app.tasks.DownloadStatus
import app.tasks.TaskStateStore


import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.EventListener

/**
 * One adapter for many callback interfaces: [kind] selects which behaviour a callback runs
 * against [target].
 */
class DelegatingAdapter(@JvmField val target: Any, @JvmField val kind: Int) :
    EventListener.Factory, coil.EventListener.Factory,
    FragmentResultListener, PurchasesUpdatedListener, OnApplyWindowInsetsListener, ActivityResultCallback<Any?>,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Ignores kind and returns the target itself, so every image request shares one Coil listener
     * instance.
     */
    override fun create(request: ImageRequest): coil.EventListener = target as coil.EventListener

    /**
     * Ignores kind and returns the target itself, so every OkHttp call shares one listener
     * instance.
     */
    override fun create(call: Call): EventListener = target as EventListener

    /**
     * Kind 14 handles the creative picker result, 16 the login result, and any other kind the
     * workspace authorization result.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (kind) {
            14 -> {
                val activity = target as MainActivity
                // With no option id, nothing is logged and no screen opens.
                val string = result.getString("fast_creative_option_id")
                if (string != null) {
                    activity.analytics.log(
                        AppAnalyticsEvent.CLICK,
                        mapOf(
                            AppAnalyticsParameter.PAGE to "creative_picker",
                            AppAnalyticsParameter.COMPONENT to "creative_option",
                            AppAnalyticsParameter.ACTION to string
                        )
                    )
                    // An id outside these four cases is still logged above, but it opens nothing.
                    when (string) {
                        "onbeat" -> {
                            activity.startActivity(Intent(activity, OnbeatTemplateActivity::class.java))
                            // API 34 added overrideActivityTransition and deprecated
                            // overridePendingTransition; the zero animation ids turn off the open
                            // transition.
                            if (Build.VERSION.SDK_INT >= 34) {
                                activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, 0, 0)
                            } else {
                                activity.overridePendingTransition(0, 0)
                            }
                        }
                        "v2m" -> activity.startActivity(Intent(activity, V2mParamsActivity::class.java))
                        "mv_agent" -> activity.startActivity(Intent(activity, MvAgentActivity::class.java))
                        "music_cover" -> activity.startActivity(Intent(activity, MusicCoverParamsActivity::class.java))
                        else -> Unit
                    }
                }
            }
            16 -> {
                val activity = target as LoginActivity
                // A missing logged_in key counts as false. Only a true value reports RESULT_OK;
                // otherwise the pending login action is cleared. Both paths then finish without
                // animation.
                if (result.getBoolean("logged_in", false)) {
                    activity.setResult(Activity.RESULT_OK)
                } else {
                    LoginPendingActionStore.clear()
                }
                activity.finish()
                activity.overridePendingTransition(0, 0)
            }
            else -> {
                // Every kind other than 14 and 16 lands here, so target must then be an
                // MvWorkspaceHost.
                val host = target as MvWorkspaceHost
                val store = host.mvStore
                // A missing confirmed key reads as false, so it is handled as a dismissal, which
                // also calls onSubmitSettled.
                if (result.getBoolean("confirmed")) {
                    store.send(MvAgentUserIntent.ConfirmSeedanceAuthorization)
                } else {
                    store.send(MvAgentUserIntent.DismissSeedanceAuthorization)
                    host.onSubmitSettled()
                }
            }
        }
    }

    override fun onRefresh() {
        when (kind) {
            // Drops both the in-memory cached value and the stored onbeat_cache_v1 preference
            // before asking for labels again; apply writes the removal asynchronously.
            21 -> {
                val activity = target as OnbeatTemplateActivity
                val cache = activity.cacheStore
                cache.cached = null
                cache.prefs.edit().remove("onbeat_cache_v1").apply()
                activity.store.send(TemplateUserIntent.LoadLabels)
            }
            // Kinds 23 and 24 and the fallback only send a refresh intent to the target's store;
            // any kind other than 21, 23 and 24 assumes a TaskCenterView.
            23 -> (target as HomeFragment).store.send(HomeUserIntent.RefreshCurrentTab)
            24 -> (target as InboxFragment).store.send(InboxUserIntent.Refresh)
            else -> (target as TaskCenterView).store.send(TaskCenterUserIntent.Refresh)
        }
    }


    /**
     * The callback is typed Any? because two contracts share it: kind 20 receives an
     * ActivityResult, and every other kind receives a nullable Uri.
     */
    override fun onActivityResult(result: Any?) {
        when (kind) {
            20 -> {
                val activity = target as OnbeatEffectInputActivity
                val activityResult = result as ActivityResult
                // A cancelled pick or a result with no data leaves the state untouched.
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    val data = activityResult.data
                    if (data != null) {
                        val track = MusicPickerUtils.parseMusicExtra(data)
                        if (track != null) {
                            // A track id that is not a decimal long, such as "abc", gives null
                            // here and the pick is dropped.
                            val id = track.id.toLongOrNull()
                            if (id != null) {
                                val model = activity.viewModel
                                val title = track.title
                                val state = model.state
                                // Rereads the state and retries until compareAndSet succeeds, so
                                // an update that lands between the read and the write is not lost.
                                while (true) {
                                    val value = state.value
                                    if (state.compareAndSet(value, value.copy(musicId = id, musicTitle = title))) break
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // A null Uri, or a sheet with no context, ends the callback with no effect.
                val sheet = target as DownloadProgressSheet
                val uri = result as Uri?
                if (uri != null) {
                    val context = sheet.context
                    if (context != null) {
                        val applicationContext = context.applicationContext
                        if (applicationContext != null) {
                            val taskId = sheet.taskId
                            // Claims a download that is ready to save; a concurrent update retries the swap.
                            var item: DownloadItem?
                            while (true) {
                                // Each pass rereads the whole task map so that a retry sees the
                                // latest entries.
                                val items = TaskStateStore.tasks
                                val value = items.value
                                // An entry counts only when it is READY_TO_SAVE and has a
                                // non-blank temp path; anything else is treated like a missing
                                // entry.
                                var current = value[taskId]
                                if (current != null &&
                                    (current.status != DownloadStatus.READY_TO_SAVE || current.tempFilePath.isNullOrBlank())
                                ) {
                                    current = null
                                }
                                if (current != null) {
                                    // Marking the item EXPORTING claims it, so a second result for
                                    // the same task finds it no longer READY_TO_SAVE.
                                    val updated = current.copy(status = DownloadStatus.EXPORTING)
                                    item = updated
                                    // Adding the pair builds a new map. If another writer replaced
                                    // the map meanwhile, compareAndSet fails and the loop retries
                                    // with the fresh map.
                                    if (items.compareAndSet(value, value + (taskId to updated))) {
                                        break
                                    }
                                    continue
                                }
                                item = null
                                break
                            }
                            // With nothing to export, the document just created at the Uri is
                            // deleted. Any failure from the delete is swallowed by runCatching.
                            if (item == null) {
                                runCatching { applicationContext.contentResolver.delete(uri, null, null) }
                                return
                            }
                            // The blank check above already ruled out null here.
                            val path = item.tempFilePath ?: return
                            val appContext = sheet.requireContext().applicationContext
                            // These strings are resolved on the calling thread before the
                            // coroutine starts.
                            val missingFile = sheet.getString(R.string.download_sheet_missing_file)
                            val openFailed = sheet.getString(R.string.download_sheet_open_failed)
                            val exportFailed = sheet.getString(R.string.download_sheet_export_failed)
                            // lifecycleScope cancels the export if the sheet's lifecycle is
                            // destroyed.
                            sheet.lifecycleScope.launch {
                                saveExportToUri(path, appContext, uri, openFailed, missingFile, sheet, exportFailed)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        when (kind) {
            17 -> {
                val panel = target as ReferencePanelView
                // Only top and bottom are applied; the horizontal padding is overwritten with
                // zero.
                val bars = insets.getInsets(7)
                panel.root.setPadding(0, bars.top, 0, bars.bottom)
            }
            18 -> {
                // Kind 18 pads a plain ScrollView the same way the panel root is padded above.
                val scrollView: View = target as ScrollView
                val bars = insets.getInsets(7)
                scrollView.setPadding(0, bars.top, 0, bars.bottom)
            }
            else -> {
                val layout = target as FastWorkspacePlayerLayout
                val bars = insets.getInsets(7)
                val top = bars.top
                // The margins are stored even when the layout is not fullscreen; the block below
                // applies them to the player only while fullscreen is on.
                layout.fullscreenTopMargin = top
                val bottom = bars.bottom
                layout.fullscreenBottomMargin = bottom
                layout.scrollView.setPadding(0, top, 0, bottom)
                if (layout.fullscreen) {
                    val overlay = layout.player
                    // If the player's params are not FrameLayout params, the margins are skipped.
                    // Assigning the params back makes the view lay out again.
                    val params = overlay.layoutParams as? FrameLayout.LayoutParams
                    if (params != null) {
                        params.topMargin = layout.fullscreenTopMargin
                        params.bottomMargin = layout.fullscreenBottomMargin
                        overlay.layoutParams = params
                    }
                }
            }
        }
        // The insets are returned unchanged rather than consumed.
        return insets
    }

    override fun onPurchasesUpdated(result: BillingResult, list: MutableList<Purchase>?) {
        // Ignores kind; every purchase update goes to the gateway's shared handler together with
        // the target gateway.
        RealPlayBillingGateway.handlePurchaseUpdate(target as RealPlayBillingGateway, result, list)
    }
}
