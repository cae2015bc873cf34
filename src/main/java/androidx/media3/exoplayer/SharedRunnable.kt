/*
 * A single Runnable holds three untyped arguments and an integer selector, so one class can serve
 * as many small posted tasks. The constructor only stores the values; every cast and all work
 * happen in run(), on whatever thread the runnable is posted to. Kinds 0, 1, 5 and the fallback
 * update player queue state, deliver downstream-format events or build a player. Kind 6 widens a
 * touch area and kind 8 starts emoji metadata loading. Kinds 2, 3, 4 and 7 forward their three
 * arguments to a static call.
 */
package androidx.media3.exoplayer

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.HandlerThread
import android.os.Looper
import android.util.Pair
import android.view.TouchDelegate
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.appsflyer.internal.AFa1tSDK
import com.appsflyer.internal.AFd1uSDK
import com.appsflyer.internal.AFi1aSDK
import com.appsflyer.internal.AFj1sSDK
import com.jalderel.ai.feature.auth.PlayerCache
import com.jalderel.ai.feature.create.fast.workspace.ReferencePreviewView
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateActivity
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.collect.h0_2
import com.google.common.collect.m0_2
import com.google.firebase.crashlytics.internal.common.Utils
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.internal.Ref
import analytics.PlaybackAnalyticsCollector
import emojicallback.MetadataLoadCallback
import emojiconfig.EmojiConfigs
import emojiinit.BackgroundEmojiLoader
import emojiload.FontMetadataLoader
import emojiload.MetadataLoader
import emojiload.ShutdownOnLoadCallback
import mediasource.LoadInfo
import mediasource.PeriodId
import mediasource.SourceEventListener
import periodqueue.AgentChatHost
import playback.PeriodInfo
import playbackutil.Checks
import playersetup.PlayerSetupArgs
import sourceevents.SourceEventDispatcher

/**
 * The value of kind picks the branch, and each branch casts first, second and third to its own
 * types. A mismatch therefore throws ClassCastException when run() executes, not when the object is
 * built.
 */
class SharedRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                val periodQueue = first as s0_2
                val queueBuilder = second as h0_2
                // readingPeriod is nullable by type, but the !! below makes it required whenever
                // the item list is non-empty.
                val readingPeriod = third as PeriodId?
                val collector = periodQueue.c
                val items = queueBuilder.g()
                val tracker = collector.queueTracker
                val player = collector.player!!
                // The queue is replaced first; with an empty list, playingPeriodId and
                // readingPeriodId keep their previous values.
                tracker.queue = m0_2.n(items)
                if (!items.isEmpty()) {
                    tracker.playingPeriodId = items[0] as PeriodId
                    tracker.readingPeriodId = readingPeriod!!
                }
                // currentPlayerPeriodId is computed only when absent, from the player, the new
                // queue, the playing id and the period.
                if (tracker.currentPlayerPeriodId == null) {
                    tracker.currentPlayerPeriodId = AgentChatHost.findCurrentPlayerPeriodId(
                        player,
                        tracker.queue as m0_2,
                        tracker.playingPeriodId as PeriodId?,
                        tracker.period as PeriodInfo
                    )
                }
                // Timelines are refreshed on every run of kind 0, even when the item list is
                // empty.
                tracker.updatePeriodTimelines((player as f0_2).F())
            }
            1 -> {
                val playerCache = first as PlayerCache
                // The pair's first element must be an Int and its second a nullable PeriodId, or
                // the casts below throw ClassCastException.
                val eventParameters = second as Pair<*, *>
                val loadInfo = third as LoadInfo?
                ((playerCache.sourceList as z0_2).i as PlaybackAnalyticsCollector).onDownstreamFormatChanged(
                    eventParameters.first as Int,
                    eventParameters.second as PeriodId?,
                    loadInfo
                )
            }
            // Kinds 2 to 4 pass their arguments through in order, and any null the casts allow
            // reaches the call unchanged.
            2 -> AFa1tSDK.f(first as AFa1tSDK?, second as Context?, third as Intent?)
            3 -> AFd1uSDK.b(first as AFd1uSDK?, second as Throwable?, third as String?)
            4 -> AFj1sSDK.c(first as AFj1sSDK?, second as AFi1aSDK?, third as Runnable?)
            5 -> {
                val objectRef = first as Ref.ObjectRef<Any?>
                val setupArgs = second as PlayerSetupArgs
                val countDownLatch = third as CountDownLatch
                val builder = o_2(setupArgs.activity as OnbeatTemplateActivity)
                // getLooper() returns null if the thread is not running, which the !! on the next
                // use turns into a NullPointerException.
                val looper: Looper? = (setupArgs.playerThread as HandlerThread).getLooper()
                // checkState throws if builder.u is already set.
                Checks.checkState(!builder.u)
                builder.h = looper!!
                val player = builder.a()
                player.a0(1)
                player.Z(false)
                // The player is stored in the shared ref before countDown, so a thread waiting on
                // the latch sees it once await returns; in the reverse order a waiter could read
                // null.
                objectRef.element = player
                countDownLatch.countDown()
            }
            6 -> {
                val iconView: View = first as ImageView
                val linearLayout = second as LinearLayout
                val previewView = third as ReferencePreviewView
                // When the icon is detached or the container has zero size, any existing touch
                // delegate is left unchanged.
                if (iconView.isAttachedToWindow() && linearLayout.getWidth() != 0 && linearLayout.getHeight() != 0) {
                    // Grow the icon's hit area to at least 48dp, clipped to the container.
                    val rect = Rect()
                    iconView.getDrawingRect(rect)
                    // The drawing rect starts in the icon's own coordinates and must be in the
                    // container's coordinates for a TouchDelegate set on the container.
                    linearLayout.offsetDescendantRectToMyCoords(iconView, rect)
                    val minTouchSize = previewView.dpToPx(48)
                    val touchWidth = rect.width()
                    // For a 30px icon and a 48dp target of 96px, extraWidth is 66 and each side
                    // grows by 33; an icon already wider than the target gets 0.
                    var extraWidth = minTouchSize - touchWidth
                    if (extraWidth < 0) {
                        extraWidth = 0
                    }
                    val horizontalInset = extraWidth / 2
                    val touchHeight = rect.height()
                    val extraHeight = minTouchSize - touchHeight
                    // Negative insets enlarge the rect, and the height uses the same clamp inline;
                    // integer division drops a pixel when the shortfall is odd.
                    rect.inset(-horizontalInset, -((if (extraHeight < 0) 0 else extraHeight) / 2))
                    // Clipping to the container means the area can end up smaller than 48dp near
                    // its edges.
                    rect.intersect(0, 0, linearLayout.getWidth(), linearLayout.getHeight())
                    // This replaces any earlier delegate on the container, so only one icon per
                    // container can be widened this way.
                    linearLayout.setTouchDelegate(TouchDelegate(rect, iconView))
                }
            }
            7 -> Utils.e(first as Callable<Any?>?, second as Executor?, third as TaskCompletionSource<Any?>?)
            8 -> {
                val emojiLoader = first as BackgroundEmojiLoader
                val callback = second as MetadataLoadCallback
                val executor = third as ThreadPoolExecutor
                try {
                    // A null config is turned into an exception so it takes the same failure path
                    // as any other error.
                    val config = EmojiConfigs.create(emojiLoader.context)
                    if (config == null) {
                        throw RuntimeException(
                            "EmojiCompat font provider not available on this device."
                        )
                    }
                    val fontLoader = config.b as FontMetadataLoader
                    synchronized(fontLoader.lock) {
                        // The executor is assigned under the loader's own lock, so code that
                        // synchronizes on that lock sees the new value.
                        fontLoader.executor = executor
                    }
                    (config.b as MetadataLoader).load(ShutdownOnLoadCallback(callback, executor))
                } catch (th: Throwable) {
                    // On failure the executor is shut down here; on success it is handed to
                    // ShutdownOnLoadCallback along with the callback.
                    callback.onFailed(th)
                    executor.shutdown()
                }
            }
            else -> {
                // Every kind outside 0 to 8 lands here.
                val dispatcher = first as SourceEventDispatcher
                val listener = second as SourceEventListener
                val loadInfo = third as LoadInfo?
                listener.onDownstreamFormatChanged(dispatcher.windowIndex, dispatcher.periodId, loadInfo)
            }
        }
    }
}
