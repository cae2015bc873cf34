/*
 * Runs one of several unrelated jobs, picked by the integer kind given with its target at
 * construction. run() switches on kind and casts target to the type that branch needs, so a kind
 * paired with the wrong target type throws ClassCastException when the job runs. Any kind without
 * its own branch falls to the last one. The activity recreation branch reads shared reflective
 * handles and the main handler from ActivityRecreation, and it may post two follow-up
 * PostLayoutRunnable jobs around the relaunch.
 */
package androidx.activity

import android.app.Activity
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.os.Build
import android.view.TouchDelegate
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.material.ripple.RippleHostView
import androidx.compose.ui.text.input.TextInputServiceAndroid
import androidx.core.widget.NestedScrollView
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.d1_2
import androidx.media3.exoplayer.l0_2
import androidx.recyclerview.widget.FourSlotBinding
import callbacks.CallbackHost
import com.appsflyer.AFLogger
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.agent.FastAgentReasoningView
import com.jalderel.ai.feature.create.fast.agent.FastConversationController
import com.jalderel.ai.feature.create.fast.creative.FastCreativeFourCardSheetDialogFragment
import com.jalderel.ai.feature.create.fast.creative.FastCreativeListSheetDialogFragment
import com.jalderel.ai.feature.create.fast.workspace.CreativeBriefChaptersView
import com.jalderel.ai.feature.create.fast.workspace.CreativeBriefFoldView
import com.jalderel.ai.feature.create.fast.workspace.FastStoryboardWorkspaceView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceCardView
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceStepView
import com.jalderel.ai.feature.create.fast.workspace.WorkspacePromptView
import com.jalderel.ai.feature.create.mvagent.MvAgentActivity
import com.jalderel.ai.feature.create.onbeat.template.OnbeatTemplateActivity
import com.jalderel.ai.feature.home.FeedViewHolder
import com.jalderel.ai.ui.widgets.music.ExpandedTouchDelegate
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.internal.common.e_2
import com.google.firebase.installations.FirebaseInstallations
import compat.ActivityRecreation
import compat.RecreationLifecycleCallbacks
import logging.Logger
import network.OfflineToastState
import runnables.PostLayoutRunnable
import video.VideoSurfaceHolder
import kotlin.math.min

/**
 * The library-side kinds of the runnable [PostedRunnable], moved here unchanged: ComponentActivity's pending
 * runnable, compose ripple and text-input internals, ExoPlayer's external message delivery, an
 * AppsFlyer logger hook, material text-field internals, Firebase installations, ActivityCompat's
 * recreate, a spherical video surface release and Crashlytics task callbacks. Each reaches private
 * or internal state of its served library, whose own classes run these jobs, and the app posts none
 * of these kinds; the file stays out of the build (README).
 */
class PostedRunnableLibraryRunnables(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {

    /**
     * Builds a kind-5 job from the message alone; the source argument is not kept, so delivery
     * uses only what the message holds.
     */
    constructor(source: l0_2, message: d1_2) : this(message, 5)

    /**
     * Every branch casts target first, so matching kind with target type at construction is a
     * precondition of each call.
     */
    override fun run() {
        when (kind) {
            // Runs the pending runnable held by the executor, if there is one, then nulls it so a
            // later run does not repeat it.
            1 -> {
                (target as ReportFullyDrawnExecutorImpl).currentRunnable?.run()
                target.currentRunnable = null
            }
            2 -> t.a(target as t)
            3 -> RippleHostView.a(target as RippleHostView)
            4 -> TextInputServiceAndroid.a(target as TextInputServiceAndroid)
            // The empty synchronized block cannot proceed while another thread holds the message's
            // monitor, so delivery starts only after that monitor is released.
            5 ->  {
                target as d1_2
                try {
                    synchronized(target) {
                    }
                    try {
                        target.a.d(target.d, target.e)
                    } finally {
                        // Sits in finally, so b(true) is called on the message whether delivery
                        // returns or throws.
                        target.b(true)
                    }
                } catch (e: ExoPlaybackException) {
                    // A playback exception from delivery is logged and then rethrown wrapped as
                    // unchecked, so it still leaves run() on whichever thread ran the job.
                    Logger.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    throw RuntimeException(e)
                }
            }
            6 -> AFLogger.b(target as Function1<Any, Any>)
            23 -> (target as com.google.android.material.textfield.c_2).s(true)
            24 -> {
                target as com.google.android.material.textfield.h
                val isShowing = target.h.isPopupShowing
                target.s(isShowing)
                target.m = isShowing
            }
            25 -> (target as TextInputLayout).e.requestLayout()
            26 -> FirebaseInstallations.d(target as FirebaseInstallations)
            // Does nothing for an activity that is already finishing; otherwise the activity is
            // recreated by exactly one of the paths below.
            27 -> {
                target as Activity
                if (!target.isFinishing) {
                    val handler = ActivityRecreation.mainHandler
                    val relaunchMethod = ActivityRecreation.relaunchMethod
                    val sdkInt = Build.VERSION.SDK_INT
                    // From API 28 onward the platform recreate() is used directly, with no
                    // reflection.
                    if (sdkInt >= Build.VERSION_CODES.P) {
                        target.recreate()
                    } else {
                        // Any failure of the reflective path falls back to a plain recreate()
                        if ((sdkInt != Build.VERSION_CODES.O && sdkInt != Build.VERSION_CODES.O_MR1 || relaunchMethod != null) &&
                            (ActivityRecreation.stopActivityMethod != null || ActivityRecreation.stopActivityMethodCompat != null)
                        ) {
                            // Reached only when the test above passed: on API 26 and 27 the
                            // relaunch method must be present, and on every pre-28 level at least
                            // one stop-activity method must be. For example, API 27 with
                            // relaunchMethod null skips this block and reaches the final
                            // recreate().
                            try {
                                val token = ActivityRecreation.tokenField.get(target)
                                // A null token or activity thread ends the try without returning,
                                // so the final recreate() runs instead.
                                if (token != null) {
                                    val activityThread = ActivityRecreation.mainThreadField.get(target)
                                    if (activityThread != null) {
                                        val application = target.application
                                        val callbacks = RecreationLifecycleCallbacks(target)
                                        // The callbacks are registered, and a kind-1 job carrying
                                        // them and the token is posted, before the relaunch is
                                        // attempted.
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        handler.post(PostLayoutRunnable(1, callbacks, token))
                                        try {
                                            if (sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1) {
                                                // On API 26 and 27 the relaunch is invoked
                                                // reflectively on the activity thread with the token
                                                // and fixed null, zero and false arguments; other
                                                // pre-28 levels call recreate() here.
                                                relaunchMethod.invoke(
                                                    activityThread, token, null, null, 0, false, null, null,
                                                    false, false,
                                                )
                                            } else {
                                                target.recreate()
                                            }
                                            // Returning skips the fallback recreate() below; the
                                            // finally block still runs first.
                                            return
                                        } finally {
                                            // Sits in finally, so once the callbacks are
                                            // registered a kind-2 job with the application and
                                            // those callbacks is posted whether the relaunch
                                            // returned or threw.
                                            handler.post(PostLayoutRunnable(2, application, callbacks))
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                            }
                        }
                        // Reached when the reflective path was not allowed, when the token or the
                        // activity thread was null, or after a throw was swallowed.
                        target.recreate()
                    }
                }
            }
            // Listeners are given c0(null) only when a surface existed. The texture and the
            // surface are then released and both fields nulled, so a second run finds nothing left
            // to release.
            28 -> {
                target as VideoSurfaceHolder
                val surface = target.surface
                if (surface != null) {
                    for (listener in target.surfaceListeners) {
                        listener.a.c0(null)
                    }
                }
                target.surfaceTexture?.release()
                surface?.release()
                target.surfaceTexture = null
                target.surface = null
            }
            else -> {
                // Kinds 7 to 22, any kind above 28, and negative kinds land here and need a
                // FourSlotBinding target whose i field is a CallbackHost.
                target as FourSlotBinding
                (target.i as CallbackHost).addCallback(e_2(target, 7))
            }
        }
    }
}
