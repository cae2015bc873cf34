/*
 * Static helpers, reachable from Java as AppUtils.method() through a @JvmStatic companion, grouped
 * by theme: link checks and YouTube link cleanup, plan-period detection, opening settings pages,
 * bottom-sheet and back-press wiring, list-item inflation, DownloadManager requests,
 * feedback-target builders for storyboard stages, and Guava-style argument, state and index
 * checks. Most methods stand alone; the target builders share trimmedOrDefault for key fallbacks,
 * and the index checks share badPositionIndex for their messages. The only shared value is the
 * constant LARGE_SCALE, so call order never matters.
 */
package app.util

import v4.SongCardViewHolder
import android.app.DownloadManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBindings
import com.jalderel.ai.R
import com.jalderel.ai.feature.create.fast.workspace.FastWorkspaceFeedbackTarget
import com.jalderel.ai.feature.create.fast.workspace.StoryboardStage
import com.jalderel.ai.feature.create.mvagent.FastCustomModelPickerSheet
import com.jalderel.ai.spec.fast.create.FastCreateProduct
import com.jalderel.ai.spec.payment.BillingOffering
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import databinding.SongCardBinding
import ui.dialog.InputDialogConfig
import com.google.common.base.Strings
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.net.URI
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.Locale
import kotlinx.coroutines.Deferred

/**
 * 应用通用工具类（Java 可直接调用）。
 */
public abstract class AppUtils {

    public companion object {

        /**
         * Matching is plain, case-sensitive substring search over the whole string, query
         * included. A Spotify link passes only with a collection-style segment: "/album/" returns
         * true, while a "/track/" link falls through to false.
         */
        @JvmStatic public fun isSupportedStreamingUrl(raw: String): Boolean {
            if (raw.contains("spotify.com") && listOf("/playlist/", "/episode/", "/album/", "/collection/", "/show/").any(raw::contains)) return true
            if (raw.contains("soundcloud.com") && raw.contains("/sets/")) return true
            if (raw.contains("suno.com") && listOf("/playlist/", "/style/").any(raw::contains)) return true
            if (raw.contains("udio.com") && raw.contains("/playlists/")) return true
            if (raw.contains("tiktok.com") && raw.contains("/live/")) return true
            return false
        }

        /**
         * A font scale of exactly 1.3 counts as large, because the comparison is >=.
         */
        @JvmStatic public fun isLargeFontScale(context: Context): Boolean =
            context.resources.configuration.fontScale >= LARGE_SCALE


        @JvmStatic public fun isValidHttpUrl(raw: String): Boolean {
            val s = raw.trim()
            if (!s.startsWith("http://", ignoreCase = true) &&
                !s.startsWith("https://", ignoreCase = true)
            ) return false
            return runCatching {
                val u = URI(s)
                val host = u.host
                (u.scheme.equals("http", ignoreCase = true) || u.scheme.equals("https", ignoreCase = true)) && !host.isNullOrBlank()
            }.getOrDefault(false)
        }


        /**
         * A YEAR unit qualifies directly. A MONTH unit qualifies only when periodCount is exactly
         * 12, so MONTH with 6 returns false. A null count also returns false through the elvis.
         */
        @JvmStatic public fun isYearlyPlan(offering: BillingOffering): Boolean {
            if (offering.product.periodUnit.equals("YEAR", ignoreCase = true)) return true
            return offering.product.periodUnit.equals("MONTH", ignoreCase = true) &&
                offering.product.periodCount?.let { it == 12 } ?: false
        }

        /** Opens the privacy policy page in the browser (startActivity throws if nothing handles it). */
        @JvmStatic public fun openPrivacy(context: Context) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.settings_url_privacy_policy))))
        }

        /** Opens the terms of service page in the browser. */
        @JvmStatic public fun openAgreement(context: Context) {
            // As with openPrivacy, nothing checks for a handler first, so
            // ActivityNotFoundException reaches the caller.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.settings_url_terms))))
        }

        /**
         * Font-scale threshold read only by isLargeFontScale.
         */
        private const val LARGE_SCALE = 1.3f

        /**
         * 配置底部弹窗：遮罩透明度、宽高与展开状态，并为 root 注册窗口 insets 监听。
         * 找不到 design_bottom_sheet 时直接返回。
         */
        @JvmStatic public fun configureBottomSheet(
            dialog: com.google.android.material.bottomsheet.BottomSheetDialog,
            root: View,
            navInsetExtraDp: Int,
        ) {
            // The integer resource is a percentage, so a value of 40 becomes a dim amount of 0.4.
            val dimPct = root.resources.getInteger(R.integer.fast_creative_sheet_dim_percent)
            dialog.window?.setDimAmount(dimPct / 100f)
            // The let block yields Unit, which is non-null, so the elvis return fires only when
            // the sheet view is missing. In that case the insets listener below is never
            // installed.
            dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { sheet ->
                val lp = sheet.layoutParams
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // The params object is assigned back so the view takes the changed width and
                // height on its next layout.
                sheet.layoutParams = lp
                sheet.setBackgroundResource(android.R.color.transparent)
                val beh = BottomSheetBehavior.from(sheet)
                // Starting expanded with skipCollapsed set means a downward drag hides the sheet
                // instead of stopping at a peek height.
                beh.state = BottomSheetBehavior.STATE_EXPANDED
                beh.skipCollapsed = true
            } ?: return
            ViewCompat.setOnApplyWindowInsetsListener(root, androidx.media3.exoplayer.SharedInsetsListener(navInsetExtraDp, 1))
            // Requesting insets right away makes the new listener receive the current insets
            // without waiting for the next inset change.
            ViewCompat.requestApplyInsets(root)
        }

        /**
         * Passes when 0 <= start <= end <= size. A bad start is reported first, then a bad end,
         * then the ordering. With size 5, (3,1) gives "end index (1) must not be less than start
         * index (3)" and (2,7) gives "end index (7) must not be greater than size (5)".
         */
        @JvmStatic public fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            if (start < 0 || end < start || end > size) {
                throw IndexOutOfBoundsException(
                    if (start >= 0 && start <= size) {
                        if (end >= 0 && end <= size) {
                            Strings.lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
                        } else {
                            badPositionIndex(end, size, "end index")
                        }
                    } else {
                        badPositionIndex(start, size, "start index")
                    }
                )
            }
        }

        /**
         * A null message produces an IllegalStateException with a null message.
         */
        @JvmStatic public fun checkState(expression: Boolean, message: String?) {
            if (!expression) {
                throw IllegalStateException(message)
            }
        }

        /**
         * The item is inflated with attachToRoot false, leaving attachment to the parent list.
         * Each required child is looked up in a fixed order, and the binding is built only when
         * all five are found. The root is cast to MaterialCardView, so a different root type
         * throws ClassCastException.
         */
        @JvmStatic public fun createSongCardViewHolder(parent: ViewGroup, onClick: (String) -> Unit): SongCardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_song_card, parent, false)
            // 记录当前查找的 id，缺失时用于错误信息
            var id = R.id.iv_cover
            val cover = ViewBindings.findChildViewById<ImageView>(view, R.id.iv_cover)
            if (cover != null) {
                id = R.id.tv_artist
                val artist = ViewBindings.findChildViewById<TextView>(view, R.id.tv_artist)
                if (artist != null) {
                    id = R.id.tv_rank
                    val rank = ViewBindings.findChildViewById<TextView>(view, R.id.tv_rank)
                    if (rank != null) {
                        id = R.id.tv_remix_count
                        val remixCount = ViewBindings.findChildViewById<TextView>(view, R.id.tv_remix_count)
                        if (remixCount != null) {
                            id = R.id.tv_song_name
                            val songName = ViewBindings.findChildViewById<TextView>(view, R.id.tv_song_name)
                            if (songName != null) {
                                val binding = SongCardBinding(view as MaterialCardView, cover, artist, rank, remixCount, songName, 17)
                                return SongCardViewHolder(binding, onClick)
                            }
                        }
                    }
                }
            }
            // id was updated before each lookup, so it names the first view that was not found.
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }


        /**
         * The runCatching covers both the system-service cast and enqueue, including the
         * IllegalArgumentException that DownloadManager.Request raises for non-HTTP URIs. Any
         * failure shows a toast. Success gives no feedback here, and the returned download id is
         * discarded.
         */
        @JvmStatic public fun enqueueImageDownload(context: Context, url: String, filename: String) {
            val result = runCatching {
                (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(
                    DownloadManager.Request(Uri.parse(url))
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, filename)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).setTitle(filename).setMimeType("image/jpeg")
                )
            }
            if (result.exceptionOrNull() != null) {
                Toast.makeText(context, context.getString(R.string.create_download_failed), Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * This is the same flow as enqueueImageDownload, except the file goes to the public Movies
         * directory with an MP4 MIME type.
         */
        @JvmStatic public fun enqueueVideoDownload(context: Context, url: String, filename: String) {
            val result = runCatching {
                (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(
                    DownloadManager.Request(Uri.parse(url))
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, filename)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).setTitle(filename).setMimeType("video/mp4")
                )
            }
            if (result.exceptionOrNull() != null) {
                Toast.makeText(context, context.getString(R.string.create_download_failed), Toast.LENGTH_SHORT).show()
            }
        }







        /**
         * Arguments are set on the new fragment before it is shown, so they survive fragment
         * recreation. The product travels as its name string, not as the object.
         */
        @JvmStatic public fun newFastCustomModelPickerSheet(
            imageModelId: Int,
            videoModelId: Int,
            aspectRatio: String,
            resolution: String,
            product: FastCreateProduct,
        ): FastCustomModelPickerSheet {
            val sheet = FastCustomModelPickerSheet()
            sheet.arguments = androidx.core.os.bundleOf(
                Pair("arg_image_model_id", imageModelId),
                Pair("arg_video_model_id", videoModelId),
                Pair("arg_aspect_ratio", aspectRatio),
                Pair("arg_resolution", resolution),
                Pair("arg_product", product.name),
            )
            return sheet
        }

        /** 去除首尾空白后非空则返回，否则返回 fallback。 */
        @JvmStatic public fun trimmedOrDefault(value: String?, fallback: String?): String? {
            val trimmed = value?.trim()
            if (trimmed != null && trimmed.isNotEmpty()) {
                return trimmed
            }
            return fallback
        }

        @Composable
        @JvmStatic public fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
            // rememberUpdatedState lets the one remembered callback always invoke the latest
            // onBack lambda without re-registering.
            val currentOnBack = rememberUpdatedState(onBack)
            val backCallback = remember {
                object : OnBackPressedCallback(enabled) {
                    override fun handleOnBackPressed() {
                        currentOnBack.value.invoke()
                    }
                }
            }
            // SideEffect runs after each successful composition, keeping the callback's enabled
            // flag in step with the parameter.
            SideEffect { backCallback.isEnabled = enabled }
            // The dispatcher owner is resolved in three steps: the composition local, then view
            // tags up the parent chain, then the ContextWrapper chain.
            var owner = androidx.activity.compose.LocalOnBackPressedDispatcherOwner.current
            if (owner == null) {
                // 沿 View 树向上查找
                owner = generateSequence(LocalView.current) { it.parent as? View }
                    .mapNotNull {
                        // The tag holds an owner only where one was set on that view, so views
                        // without it map to null and are skipped.
                        it.getTag(androidx.activity.R.id.view_tree_on_back_pressed_dispatcher_owner) as? OnBackPressedDispatcherOwner
                    }
                    .firstOrNull()
            }
            if (owner == null) {
                // 沿 ContextWrapper 链向上查找
                var context: Context? = LocalContext.current
                // The loop unwraps ContextWrapper layers until one is itself an owner. A context
                // that is not a ContextWrapper ends the search with null.
                while (true) {
                    if (context is ContextWrapper) {
                        if (context !is OnBackPressedDispatcherOwner) {
                            context = context.baseContext
                            continue
                        }
                    } else {
                        context = null
                    }
                    owner = context as OnBackPressedDispatcherOwner?
                    break
                }
            }
            if (owner == null) {
                throw IllegalStateException("No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner")
            }
            val onBackPressedDispatcher = owner.onBackPressedDispatcher
            val lifecycleOwner = LocalLifecycleOwner.current
            // Keying on both the lifecycle owner and the dispatcher means a change to either
            // removes the old registration and adds a new one. Registering with the lifecycle
            // owner ties the callback to that lifecycle, and onDispose removes it when the
            // composable leaves.
            DisposableEffect(lifecycleOwner, onBackPressedDispatcher) {
                onBackPressedDispatcher.addCallback(lifecycleOwner, backCallback)
                onDispose { backCallback.remove() }
            }
        }

        /**
         * 对带播放列表参数（list / index / start_radio）的 YouTube 链接，只保留视频 id；
         * 其他链接原样返回。
         */
        @JvmStatic public fun normalizeYoutubeUrl(raw: String): String {
            if (raw.isEmpty()) return raw
            // Parsing is manual, not through URI: the scheme must be http or https, and the host
            // runs up to the first '/', '?' or '#', lowercased. Any subdomain of youtube.com
            // qualifies, but a host carrying a port does not match.
            val schemeEnd = raw.indexOf("://")
            if (schemeEnd <= 0) return raw
            val scheme = raw.substring(0, schemeEnd).lowercase(Locale.ROOT)
            if (scheme != "http" && scheme != "https") return raw
            val rest = raw.substring(schemeEnd + 3)
            val hostEnd = rest.indexOfFirst { it == '/' || it == '?' || it == '#' }
            val host = (if (hostEnd == -1) rest else rest.substring(0, hostEnd)).lowercase(Locale.ROOT)
            val isYoutube = host == "youtube.com" || host.endsWith(".youtube.com")
            val isShortLink = host == "youtu.be"
            if (!isYoutube && !isShortLink) return raw
            val tail = if (hostEnd == -1) "" else rest.substring(hostEnd)
            val withoutFragment = tail.substringBefore('#')
            val path = withoutFragment.substringBefore('?')
            val params = (if (withoutFragment.contains('?')) withoutFragment.substringAfter('?') else "")
                .split('&')
                .filter { it.isNotEmpty() }
            // Only parameter names are kept, lowercased, to test for the playlist markers below.
            val keys = params.map { it.substringBefore('=').lowercase(Locale.ROOT) }.toSet()
            // For youtu.be the id is the first path segment. Otherwise it is the value of the
            // first "v" parameter, and a bare "v" with no '=' yields "", which later fails the
            // blank check.
            val videoId = if (isShortLink) {
                path.trim('/').substringBefore('/')
            } else {
                params.firstOrNull { it.substringBefore('=').equals("v", ignoreCase = true) }
                    ?.substringAfter('=', "")
            }
            if (videoId != null && !videoId.isBlank() &&
                ("list" in keys || "index" in keys || "start_radio" in keys)
            ) {
                if (isShortLink) {
                    return "https://youtu.be/$videoId"
                }
                return "https://www.youtube.com/watch?v=$videoId"
            }
            return raw
        }



        /**
         * Because every fallback is non-null, the key strings never contain "null". For example,
         * index 2 with a blank assetId and sceneId gives group "storyboard:frames:latest" and item
         * "scene:2". The caption is passed as contentUrl and the detail as contentSummaryJson.
         */
        @JvmStatic public fun storyboardFramesTarget(
            index: Int,
            assetId: String,
            sceneId: String,
            caption: String?,
            detail: String?,
        ): FastWorkspaceFeedbackTarget {
            val sceneKey = trimmedOrDefault(sceneId, index.toString())
            return FastWorkspaceFeedbackTarget(
                StoryboardStage.STORYBOARD,
                "storyboard:frames:" + trimmedOrDefault(assetId, "latest"),
                "Storyboard Frames",
                "scene:" + sceneKey,
                index,
                contentUrl = caption,
                contentSummaryJson = detail,
            )
        }


        @JvmStatic public fun videoClipsTarget(index: Int, assetId: String, shotId: String): FastWorkspaceFeedbackTarget {
            // The fallback shot key uses a one-based shot number and the untrimmed assetId, so
            // index 0 with assetId "a1" and a blank shotId gives "shot:a1:shot:1".
            val shotKey = trimmedOrDefault(shotId, assetId + ":shot:" + (index + 1))
            return FastWorkspaceFeedbackTarget(
                StoryboardStage.VIDEO_CLIPS,
                "storyboard:video-clips:" + trimmedOrDefault(assetId, "latest"),
                "Video Clips",
                "shot:" + shotKey,
                index,
            )
        }

        @JvmStatic public fun updateConfirmButton(config: InputDialogConfig, input: EditText, button: TextView) {
            // The config's validate function decides from the current text. A disabled button is
            // also dimmed to 40% opacity.
            val enabled = config.validate.invoke(input.text.toString())
            button.isEnabled = enabled
            button.alpha = if (enabled) 1.0f else 0.4f
        }

        @JvmStatic public fun visualStyleTarget(index: Int, assetId: String, styleId: String): FastWorkspaceFeedbackTarget {
            // A blank styleId falls back to the index, so index 3 gives "visual-style:3". The
            // group key falls back to "latest".
            val styleKey = trimmedOrDefault(styleId, index.toString())
            return FastWorkspaceFeedbackTarget(
                StoryboardStage.STYLE,
                "storyboard:style:" + trimmedOrDefault(assetId, "latest"),
                "Visual Style",
                "visual-style:" + styleKey,
                index,
            )
        }


        /**
         * A negative index is reported before size is checked. A non-negative index with a
         * negative size throws IllegalArgumentException instead of returning a message. For
         * example, ("end index", 7, 5) gives "end index (7) must not be greater than size (5)".
         */
        @JvmStatic public fun badPositionIndex(index: Int, size: Int, desc: String): String {
            if (index < 0) {
                return Strings.lenientFormat("%s (%s) must not be negative", desc, index)
            }
            if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            }
            return Strings.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size)
        }

        /**
         * A null handler returns null without creating anything. Otherwise the proxy uses this
         * class's loader and implements only type, so type must be an interface or Proxy throws
         * IllegalArgumentException.
         */
        @JvmStatic public fun <T> newProxyOrNull(type: Class<T>, handler: InvocationHandler?): T? {
            if (handler == null) {
                return null
            }
            return type.cast(Proxy.newProxyInstance(AppUtils::class.java.classLoader, arrayOf<Class<*>>(type), handler))
        }

        @JvmStatic public fun checkArgument(value: Long, expression: Boolean, errorMessageTemplate: String) {
            if (!expression) {
                // lenientFormat fills the first %s with value and leaves any further placeholders
                // as literal text.
                throw IllegalArgumentException(Strings.lenientFormat(errorMessageTemplate, value))
            }
        }

        /**
         * Passes only when 0 <= index < size. With size 5, index 5 gives "index (5) must be less
         * than size (5)". A negative index is reported as negative even when size is also
         * negative.
         */
        @JvmStatic public fun checkElementIndex(index: Int, size: Int) {
            if (index >= 0 && index < size) {
                return
            }
            val message: String
            if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                message = Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                message = Strings.lenientFormat("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic public fun checkNotNull(reference: Any?, errorMessage: String?) {
            if (reference == null) {
                // A null errorMessage produces a NullPointerException with a null message.
                throw NullPointerException(errorMessage)
            }
        }

        /**
         * Unlike checkElementIndex, index == size passes here, because a position may sit one past
         * the last element.
         */
        @JvmStatic public fun checkPositionIndex(index: Int, size: Int) {
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(badPositionIndex(index, size, "index"))
            }
        }
    }

}
