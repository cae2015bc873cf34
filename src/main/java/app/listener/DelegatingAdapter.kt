package app.listener

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.compose.foundation.text2.SecureTextFieldController
import androidx.compose.foundation.text2.input.CodepointTransformation
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Metadata
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import coil.ImageLoader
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
import com.jalderel.ai.ui.widgets.music.FastPromptDialog
import com.jalderel.ai.ui.widgets.task.TaskCenterUserIntent
import com.jalderel.ai.ui.widgets.task.TaskCenterView

import com.google.common.collect.e0_2
import com.google.common.collect.h0_2
import com.google.common.collect.m0_2
import com.google.common.collect.m1_2
import com.google.common.collect.t
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.encoders.EncodingException
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider

import app.logging.TransportLog
import app.media.MediaInfo
import app.media.PlayerListener
import app.media.PlayerUpdate
import app.media.TrackGroupInfo
import app.runtime.CollectedItem
import app.runtime.SendRequest
import app.tasks.DownloadItem
import app.tasks.DownloadStatus
import app.tasks.TaskStateStore
import app.text.CueBatch
import app.transport.SendResponse
import app.transport.TransportBackend
import app.transport.model.LogBatchResponse
import app.util.ListenerEvent
import app.util.PlayerLog
import app.util.ValueConsumer
import app.video.VideoFrameTiming

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util

/**
 * One adapter for many callback interfaces: [kind] selects which behaviour a callback runs
 * against [target].
 */
class DelegatingAdapter(@JvmField val target: Any, @JvmField val kind: Int) : TrackCandidateFactory, ValueConsumer<Any?>,
    CodepointTransformation, ListenerEvent<Any?>, EventListener.Factory, coil.EventListener.Factory,
    FragmentResultListener, PurchasesUpdatedListener, OnApplyWindowInsetsListener, ActivityResultCallback<Any?>,
    SwipeRefreshLayout.OnRefreshListener, Deferred.DeferredHandler<Any?> {

    override fun create(request: ImageRequest): coil.EventListener = ImageLoader.Builder.a(target as coil.EventListener, request)

    override fun create(call: Call): EventListener = Util.a(target as EventListener, call)

    /**
     * kind picks the handler: 14 is the creative picker on MainActivity, 16 is login, and any
     * other value is the workspace authorization prompt.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (kind) {
            14 -> {
                val activity = target as MainActivity
                val string = result.getString("fast_creative_option_id")
                // With no option id, nothing is logged and nothing is opened; unknown ids are
                // logged but open nothing.
                if (string != null) {
                    activity.analytics.log(
                        AppAnalyticsEvent.CLICK,
                        mapOf(
                            AppAnalyticsParameter.PAGE to "creative_picker",
                            AppAnalyticsParameter.COMPONENT to "creative_option",
                            AppAnalyticsParameter.ACTION to string
                        )
                    )
                    when (string) {
                        "onbeat" -> {
                            activity.startActivity(Intent(activity, OnbeatTemplateActivity::class.java))
                            // From API 34 the other call is used. Below it,
                            // overridePendingTransition(0, 0) suppresses the animation.
                            if (Build.VERSION.SDK_INT >= 34) {
                                androidx.credentials.provider.utils.c_2.y(activity)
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
                // A missing "logged_in" counts as not logged in. The pending action is then
                // dropped, and the result code stays at the default RESULT_CANCELED.
                if (result.getBoolean("logged_in", false)) {
                    activity.setResult(Activity.RESULT_OK)
                } else {
                    LoginPendingActionStore.clear()
                }
                activity.finish()
                // Zero animation resources, called after finish, close the screen without a
                // transition.
                activity.overridePendingTransition(0, 0)
            }
            else -> {
                val host = target as MvWorkspaceHost
                val store = host.mviStore
                // A missing "confirmed" counts as a dismissal. Only the dismissal path calls
                // onSubmitSettled.
                if (result.getBoolean("confirmed")) {
                    store.send(MvAgentUserIntent.ConfirmSeedanceAuthorization)
                } else {
                    store.send(MvAgentUserIntent.DismissSeedanceAuthorization)
                    host.onSubmitSettled()
                }
            }
        }
    }

    override fun accept(value: Any?) {
        (target as h0_2).a(value as CollectedItem)
    }

    /**
     * kind picks which screen reloads; any kind other than 21, 23 or 24 refreshes the task center.
     */
    override fun onRefresh() {
        when (kind) {
            21 -> {
                val activity = target as OnbeatTemplateActivity
                val cache = activity.cacheStore
                // Both the in-memory and the persisted cache are cleared before LoadLabels is
                // sent, so the reload cannot be served from cache.
                cache.cached = null
                cache.prefs.edit().remove("onbeat_cache_v1").apply()
                activity.store.send(TemplateUserIntent.LoadLabels)
            }
            23 -> (target as HomeFragment).store.send(HomeUserIntent.RefreshCurrentTab)
            24 -> (target as InboxFragment).store.send(InboxUserIntent.Refresh)
            else -> (target as TaskCenterView).store.send(TaskCenterUserIntent.Refresh)
        }
    }

    override fun createCandidates(rendererIndex: Int, group: TrackGroupInfo, formatSupport: IntArray): m1_2 {
        val params = target as SelectionParameters
        t.b(4, "initialCapacity")
        var items = arrayOfNulls<Any>(4)
        var size = 0
        // One candidate per track. formatSupport needs at least group.length entries, and an empty
        // group gives an empty result.
        for (trackIndex in 0 until group.length) {
            val candidate = TrackCandidate(rendererIndex, group, trackIndex, params, formatSupport[trackIndex])
            val needed = size + 1
            // The array grows only when the next slot lies beyond it; it starts with room for 4.
            if (items.size < needed) {
                items = items.copyOf(e0_2.e(items.size, needed))
            }
            items[size] = candidate
            size++
        }
        // Only the first size slots are used, so unused trailing nulls are left out.
        return m0_2.m(size, items)
    }

    fun sendRequest(request: SendRequest): SendResponse {
        val backend = target as TransportBackend
        val url = request.url
        if (Log.isLoggable("TRuntime." + "CctTransportBackend", 4)) {
            String.format("Making request to: %s", url)
        }
        val connection = url.openConnection() as HttpURLConnection
        // Connect timeout is fixed at 30,000 ms, and the read timeout comes from the backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeoutMs
        connection.doOutput = true
        // Redirects are not followed here. A 301, 302 or 307 is handed back with its Location so
        // the caller decides whether to resend.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey
        // The API key header is sent only when a key is present.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // Closing the gzip stream writes its trailer and closes the connection output. This
            // must finish before responseCode is read, since reading it sends the request.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    backend.requestEncoder.encode(request.body, BufferedWriter(OutputStreamWriter(stream)))
                }
            }
        } catch (e: ConnectException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return SendResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return SendResponse(500, null, 0L)
        } catch (e: EncodingException) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            // ConnectException and UnknownHostException are IOExceptions, so they must stay above
            // this clause; otherwise a network failure would be reported as 400 instead of 500.
            return SendResponse(400, null, 0L)
        } catch (e: IOException) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return SendResponse(400, null, 0L)
        }
        // Errors from here on are not caught and reach the caller. Only failures while writing the
        // body are turned into status codes.
        val responseCode = connection.responseCode
        if (Log.isLoggable("TRuntime." + "CctTransportBackend", 4)) {
            String.format("Status Code: %d", responseCode)
        }
        TransportLog.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        TransportLog.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        // Only these three codes carry a redirect URL. Any other non-200 code, 308 included,
        // returns with no URL and no wait.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val headerField = connection.getHeaderField("Location")
            return SendResponse(responseCode, URL(headerField), 0L)
        }
        if (responseCode != 200) {
            return SendResponse(responseCode, null, 0L)
        }
        connection.inputStream.use { inputStream ->
            val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                GZIPInputStream(inputStream)
            } else {
                inputStream
            }
            stream.use {
                // The server's requested delay before the next request goes back to the caller;
                // every other path returns 0.
                val waitMillis = LogBatchResponse.parse(BufferedReader(InputStreamReader(it))).nextRequestWaitMillis
                return SendResponse(responseCode, null, waitMillis)
            }
        }
    }

    fun updateRefreshRate(display: Display?) {
        val timing = target as VideoFrameTiming
        if (display != null) {
            // Frame period from the refresh rate. For example, 60 Hz gives 1e9 / 60 = 16,666,666
            // ns.
            timing.vsyncDurationNs = (1E09 / display.refreshRate).toLong()
            // The offset is 80% of the period, multiplied before dividing to keep integer
            // precision. At 60 Hz this is 13,333,332 ns.
            timing.vsyncOffsetNs = timing.vsyncDurationNs * 80L / 100L
            return
        }
        PlayerLog.warn("VideoFrameReleaseHelper", "Unable to query display refresh rate")
        // Without a display, both fields get the same sentinel (Long.MIN_VALUE + 1) rather than
        // keeping a previous rate.
        timing.vsyncDurationNs = -9223372036854775807L
        timing.vsyncOffsetNs = -9223372036854775807L
    }

    override fun handle(provider: Provider<Any?>) {
        when (kind) {
            28 -> CrashlyticsNativeComponentDeferredProxy.b(target as CrashlyticsNativeComponentDeferredProxy, provider)
            else -> RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
        }
    }

    /**
     * The stored target is the payload handed to each listener, and kind picks which
     * PlayerListener callback receives it.
     */
    override fun invoke(listener: Any?) {
        when (kind) {
            4 -> {
                val info = target as MediaInfo
                (listener as PlayerListener).onMediaInfoChanged(info)
            }
            5 -> {
                val update = target as PlayerUpdate
                (listener as PlayerListener).onPlayerUpdate(update)
            }
            6 -> {
                val cues = target as CueBatch
                (listener as PlayerListener).onCueBatch(cues)
            }
            7 -> {
                val player = target as androidx.media3.exoplayer.c0_2
                (listener as PlayerListener).onMediaInfoChanged(player.a.N)
            }
            else -> {
                val metadata = target as Metadata
                (listener as PlayerListener).onMetadata(metadata)
            }
        }
    }

    override fun onActivityResult(result: Any?) {
        when (kind) {
            20 -> {
                val activity = target as OnbeatEffectInputActivity
                val activityResult = result as ActivityResult
                // A non-OK result, missing data, an unparsable extra or a non-numeric id leaves
                // the state unchanged.
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    val data = activityResult.data
                    if (data != null) {
                        val track = FastPromptDialog.parseMusicExtra(data)
                        if (track != null) {
                            val id = track.id.toLongOrNull()
                            if (id != null) {
                                val model = activity.viewModel
                                val title = track.title
                                val state = model.uiState
                                // Compare-and-set loop: the copy is rebuilt from the latest state
                                // on each try, so a concurrent change to other fields is not lost.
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
                                val items = TaskStateStore.tasks
                                val value = items.value
                                var current = value[taskId]
                                // Only an entry that is READY_TO_SAVE with a non-blank localPath
                                // can be claimed. Missing or any other state ends with no claim.
                                if (current != null &&
                                    (current.status != DownloadStatus.READY_TO_SAVE || current.tempFilePath.isNullOrBlank())
                                ) {
                                    current = null
                                }
                                if (current != null) {
                                    // Switching to EXPORTING before saving means a second result
                                    // for the same task finds nothing to claim.
                                    val updated = current.copy(status = DownloadStatus.EXPORTING)
                                    item = updated
                                    if (items.compareAndSet(value, value + (taskId to updated))) {
                                        break
                                    }
                                    continue
                                }
                                item = null
                                break
                            }
                            if (item == null) {
                                // With nothing to save, the target at uri is removed. Any failure
                                // from that delete is ignored.
                                runCatching { applicationContext.contentResolver.delete(uri, null, null) }
                                return
                            }
                            // localPath was checked non-blank during the claim, so this return is
                            // not expected to trigger.
                            val path = item.localPath ?: return
                            val appContext = sheet.requireContext().applicationContext
                            // Strings are resolved before launching, while the sheet is still
                            // attached.
                            val missingFile = sheet.getString(R.string.download_sheet_missing_file)
                            val openFailed = sheet.getString(R.string.download_sheet_open_failed)
                            val exportFailed = sheet.getString(R.string.download_sheet_export_failed)
                            // The save runs in the sheet's lifecycle scope, so it is cancelled if
                            // the sheet is destroyed.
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
                // 7 is the systemBars type mask (status, navigation and caption bars).
                val bars = insets.getInsets(7)
                // Only vertical padding is applied; left and right are forced to 0.
                panel.root.setPadding(0, bars.top, 0, bars.bottom)
            }
            18 -> {
                val scrollView: View = target as ScrollView
                val bars = insets.getInsets(7)
                scrollView.setPadding(0, bars.top, 0, bars.bottom)
            }
            else -> {
                val layout = target as FastWorkspacePlayerLayout
                val bars = insets.getInsets(7)
                val top = bars.top
                // The insets are stored so the overlay margins can be set from them. While the
                // overlay is hidden, only these stored values change.
                layout.insetTop = top
                val bottom = bars.bottom
                layout.insetBottom = bottom
                layout.container.setPadding(0, top, 0, bottom)
                if (layout.overlayShown) {
                    val overlay = layout.overlay
                    val params = overlay.layoutParams as? FrameLayout.LayoutParams
                    if (params != null) {
                        params.topMargin = layout.insetTop
                        params.bottomMargin = layout.insetBottom
                        overlay.layoutParams = params
                    }
                }
            }
        }
        // Insets are returned unconsumed, so they still pass on after this listener.
        return insets
    }

    override fun onPurchasesUpdated(result: BillingResult, list: MutableList<Purchase>?) {
        RealPlayBillingGateway.handlePurchaseUpdate(target as RealPlayBillingGateway, result, list)
    }

    override fun transform(codepointIndex: Int, codepoint: Int): Int =
        SecureTextFieldController.a(target as SecureTextFieldController, codepointIndex, codepoint)
}
