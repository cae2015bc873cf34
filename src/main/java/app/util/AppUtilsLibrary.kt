/*
 * Holds static helpers in a companion object. They read TypedArray resources with fallbacks, load
 * the WebView provider factory by reflection, locate an emoji metadata table inside a font buffer,
 * combine styles, sum ancestor elevation and wrap a Deferred in a future. The class itself is an
 * abstract node visitor. Every visit override only calls visitChildren, so a subclass overrides
 * just the node types it cares about and the rest of the tree is still walked. It also declares
 * byte-level decode, encode and partialValidate hooks for subclasses, and isValid is built on
 * partialValidate.
 */
package app.util

import v4.SongCardViewHolder
import android.app.DownloadManager
import android.content.Context
import android.content.ContextWrapper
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
import androidx.activity.compose.OnBackPressedCallback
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
import form.TextInputConfig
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
 * Library-side members moved out of [AppUtils] unchanged: material's resource and elevation
 * helpers and corner treatments, appcompat's tint-array reads, webkit's provider factory lookup,
 * emoji2's font metadata reader, media3's TTML style resolver, the privacy-sandbox future adapter,
 * a markdown visitor and a UTF-8 processor. They reach obfuscated internals of the served
 * libraries and nothing in the app calls them; this file stays out of the build (see README).
 */
internal abstract class AppUtilsLibrary : lb.z_2 {
    companion object {
        /**
         * Null is a no-op. Only an IOException from close() is swallowed; any other exception
         * still propagates.
         */
        @JvmStatic public fun closeQuietly(closeable: n1.f_2?) {
            if (closeable == null) return
            try { closeable.close() } catch (e: java.io.IOException) { /* 忽略 */ }
        }

        /**
         * Both 0 and every unrecognised value give k8.k_2, so only 1 selects k8.d_2.
         */
        @JvmStatic public fun createCornerTreatment(cornerFamily: Int): android.support.v4.media.session.b_2 {
            return when (cornerFamily) {
                0 -> k8.k_2()
                1 -> k8.d_2()
                else -> k8.k_2()
            }
        }

        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class,
        )
        /**
         * From API 28 the class loader comes from e4.e_2.b(). Below that, WebView's hidden static
         * getFactory is called reflectively and its class loader is used. Reflection failures
         * there are wrapped in RuntimeException, and a null factory fails at the non-null
         * assertion.
         */
        @JvmStatic public fun createWebViewProviderFactory(): InvocationHandler {
            val loader: ClassLoader?
            if (Build.VERSION.SDK_INT >= 28) {
                loader = e4.e_2.b()
            } else {
                val factory: Any?
                try {
                    val declaredMethod = WebView::class.java.getDeclaredMethod("getFactory")
                    declaredMethod.isAccessible = true
                    factory = declaredMethod.invoke(null)
                } catch (e: NoSuchMethodException) {
                    throw RuntimeException(e)
                } catch (e: InvocationTargetException) {
                    throw RuntimeException(e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(e)
                }
                loader = factory!!.javaClass.classLoader
            }
            // The class is loaded through that loader without being initialised, and its static
            // method is invoked. Failures here surface as the checked exceptions declared above.
            return Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, loader)
                .getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler
        }

        /**
         * A non-zero resource id is resolved first. If the entry is absent, the id is 0 or the
         * lookup returns null, the result falls back to attributes.p(index).
         */
        @JvmStatic public fun getColorStateList(context: Context, attributes: a3.k_2, index: Int): ColorStateList? {
            val array = attributes.d as TypedArray
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val colorStateList = e0.a_2.getColorStateList(context, resourceId)
                    if (colorStateList != null) {
                        return colorStateList
                    }
                }
            }
            return attributes.p(index)
        }

        /**
         * Same order as the overload above, but the fallback is the TypedArray's own
         * getColorStateList.
         */
        @JvmStatic public fun getColorStateList(context: Context, array: TypedArray, index: Int): ColorStateList? {
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val colorStateList = e0.a_2.getColorStateList(context, resourceId)
                    if (colorStateList != null) {
                        return colorStateList
                    }
                }
            }
            return array.getColorStateList(index)
        }

        @JvmStatic public fun getDimensionPixelSize(context: Context, array: TypedArray, index: Int, defaultValue: Int): Int {
            val value = TypedValue()
            // TYPE_ATTRIBUTE：值是主题属性引用，需从主题中解析
            if (array.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
                val themeArray = context.theme.obtainStyledAttributes(intArrayOf(value.data))
                val dimensionPixelSize = themeArray.getDimensionPixelSize(0, defaultValue)
                // The temporary array is recycled before returning, so it is released on this
                // path.
                themeArray.recycle()
                return dimensionPixelSize
            }
            return array.getDimensionPixelSize(index, defaultValue)
        }

        @JvmStatic public fun getDrawable(context: Context, array: TypedArray, index: Int): Drawable? {
            // Tries the resource id through k4.l_2.p first and only then the TypedArray's own
            // getDrawable, so a zero id or a null lookup still gets the direct read.
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val drawable = k4.l_2.p(context, resourceId)
                    if (drawable != null) {
                        return drawable
                    }
                }
            }
            return array.getDrawable(index)
        }

        /** 将单个类型位（1、2、4 … 256）映射为其序号。 */
        @JvmStatic public fun typeIndex(type: Int): Int {
            // Only the nine exact powers of two map; 16 gives 4. Combined bits such as 3 (1 or 2),
            // and 0, throw.
            return when (type) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$type")
            }
        }

        /**
         * Works on a duplicate, so the caller's buffer keeps its own position and byte order while
         * sharing the content.
         */
        @Throws(IOException::class)
        @JvmStatic public fun readMetadata(buffer: MappedByteBuffer): z0.b_2 {
            val duplicate = buffer.duplicate()
            duplicate.order(ByteOrder.BIG_ENDIAN)
            (duplicate as Buffer).position(duplicate.position() + 4)
            // Masking reads the count as unsigned, so a stored -1 becomes 65535 and is rejected by
            // the limit of 100.
            val tableCount = duplicate.short.toInt() and 0xffff
            if (tableCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            (duplicate as Buffer).position(duplicate.position() + 6)
            var metadataOffset = -1L
            // Each table record spans 16 bytes: tag, four skipped bytes, an unsigned offset, and
            // four more skipped bytes. The first record with the matching tag wins.
            for (tableIndex in 0 until tableCount) {
                val tag = duplicate.int
                (duplicate as Buffer).position(duplicate.position() + 4)
                val offset = duplicate.int.toLong() and 0xffffffffL
                (duplicate as Buffer).position(duplicate.position() + 4)
                // 表标签 "meta"
                if (tag == 1835365473) {
                    metadataOffset = offset
                    break
                }
            }
            if (metadataOffset != -1L) {
                // The skip moves the position to the absolute metadataOffset. Twelve more bytes
                // are then passed over before the unsigned entry count.
                val skip = (metadataOffset - duplicate.position()).toInt()
                (duplicate as Buffer).position(duplicate.position() + skip)
                (duplicate as Buffer).position(duplicate.position() + 12)
                val entryCount = duplicate.int.toLong() and 0xffffffffL
                var entryIndex = 0
                // Each entry is 12 bytes: tag, data offset, and an int that is read and discarded.
                // Entries with other tags are passed over. If none match, the loop ends and the
                // IOException below is thrown.
                while (entryIndex < entryCount) {
                    val tag = duplicate.int
                    val dataOffset = duplicate.int.toLong() and 0xffffffffL
                    duplicate.int
                    // 数据标签 "Emji" / "emji"
                    if (tag != 1164798569 && tag != 1701669481) {
                        entryIndex++
                        continue
                    }
                    (duplicate as Buffer).position((dataOffset + metadataOffset).toInt())
                    // The data offset is relative to the metadata table, and the root is read
                    // little-endian without moving the position. With position 1000, rootOffset 12
                    // and 8 stored at 1012, a is 1012, c is 1004, and d is the short at 1004.
                    val metadata = z0.b_2()
                    duplicate.order(ByteOrder.LITTLE_ENDIAN)
                    val rootOffset = duplicate.getInt(duplicate.position())
                    val tablePosition = duplicate.position() + rootOffset
                    metadata.e = duplicate
                    metadata.a = tablePosition
                    metadata.c = tablePosition - duplicate.getInt(tablePosition)
                    metadata.d = (metadata.e as ByteBuffer).getShort(metadata.c).toInt()
                    return metadata
                }
            }
            // Reached when no table has the wanted tag, or the table has no matching entry.
            throw IOException("Cannot read metadata.")
        }

        /**
         * With a null style: null ids give null, one id returns the global entry itself, and
         * several ids feed each entry in order to a() on a new g3.f_2. With a non-null style, each
         * entry is passed to style.a() in order and the same object is returned. An empty id array
         * changes nothing and returns style, which may be null. A missing id passes null to a().
         */
        @JvmStatic public fun resolveStyle(style: g3.f_2?, styleIds: Array<String>?, globalStyles: Map<String, g3.f_2>): g3.f_2? {
            if (style == null) {
                if (styleIds == null) {
                    return null
                }
                if (styleIds.size == 1) {
                    return globalStyles[styleIds[0]]
                }
                if (styleIds.size > 1) {
                    val chained = g3.f_2()
                    for (id in styleIds) {
                        chained.a(globalStyles[id])
                    }
                    return chained
                }
            } else {
                if (styleIds != null && styleIds.size == 1) {
                    style.a(globalStyles[styleIds[0]])
                    return style
                }
                if (styleIds != null && styleIds.size > 1) {
                    for (id in styleIds) {
                        style.a(globalStyles[id])
                    }
                }
            }
            return style
        }

        @JvmStatic public fun setParentAbsoluteElevation(view: View, drawable: k8.h) {
            val overlayProvider = drawable.a.b
            // Acts only when drawable.a.b exists and its a flag is set.
            if (overlayProvider != null && overlayProvider.a) {
                var parent: ViewParent? = view.parent
                var elevation = 0f
                // Sums elevation up through View ancestors and stops at the first parent that is
                // not a View; parents at 2 and 4 give 6.
                while (parent is View) {
                    elevation += ViewCompat.getElevation(parent)
                    parent = parent.parent
                }
                val state = drawable.a
                // s() is called only when the summed value differs from the stored one, so
                // repeated calls with an unchanged hierarchy do nothing.
                if (state.l != elevation) {
                    state.l = elevation
                    drawable.s()
                }
            }
        }

        @JvmStatic public fun asListenableFuture(deferred: Deferred<*>): androidx.concurrent.futures.m_2 {
            val completer = androidx.concurrent.futures.k_2()
            completer.c = androidx.concurrent.futures.o_2()
            // Completer and future reference each other before the completion callback is
            // registered, so the callback can complete the future.
            val future = androidx.concurrent.futures.m_2(completer)
            completer.b = future
            completer.a = androidx.privacysandbox.ads.adservices.java.internal.CallSequences::class.java
            try {
                deferred.invokeOnCompletion(androidx.privacysandbox.ads.adservices.java.internal.b_2(completer, deferred))
                completer.a = "Deferred.asListenableFuture"
            } catch (e: Exception) {
                future.c.setException(e)
            }
            return future
        }

    }

    /**
     * These visit overrides, like the others below, only descend into children, so unhandled node
     * types keep the walk going.
     */
    override fun A(node: lb.m_2) {
        visitChildren(node)
    }

    override fun B(node: lb.x_2) {
        visitChildren(node)
    }

    override fun C(node: lb.c_2) {
        visitChildren(node)
    }

    override fun D(node: lb.e_2) {
        visitChildren(node)
    }

    override fun E(node: lb.f_2) {
        visitChildren(node)
    }

    override fun G(node: lb.w_2) {
        visitChildren(node)
    }

    public abstract fun decode(bytes: ByteArray, index: Int, size: Int): String

    public abstract fun encode(input: String, out: ByteArray, offset: Int, length: Int): Int

    /**
     * True only when partialValidate returns 0; any other result means the bytes are not valid.
     */
    public open fun isValid(bytes: ByteArray, index: Int, limit: Int): Boolean {
        return partialValidate(bytes, index, limit) == 0
    }

    override fun b(node: lb.u_2) {
        visitChildren(node)
    }

    public abstract fun partialValidate(bytes: ByteArray, index: Int, limit: Int): Int

    override fun e(node: lb.o_2) {
        visitChildren(node)
    }

    override fun f(node: lb.g_2) {
        visitChildren(node)
    }

    override fun g(node: lb.d_2) {
        visitChildren(node)
    }

    override fun h(node: lb.t) {
        visitChildren(node)
    }

    override fun i(node: lb.k_2) {
        visitChildren(node)
    }

    override fun j(node: lb.v_2) {
        visitChildren(node)
    }

    override fun k(node: lb.p_2) {
        visitChildren(node)
    }

    override fun l(node: lb.j_2) {
        visitChildren(node)
    }

    /** 依次访问 parent 的所有子节点；先取下一个兄弟节点，访问过程中可安全移除当前节点。 */
    public open fun visitChildren(parent: lb.s) {
        var node = parent.b
        while (node != null) {
            // Because next is captured before the visit, a node inserted directly after the
            // current one during its visit is not reached in this pass.
            val next = node.e
            node.a(this)
            node = next
        }
    }

    override fun m(node: lb.b_2) {
        visitChildren(node)
    }

    override fun o(node: lb.l_2) {
        visitChildren(node)
    }

    override fun q(node: lb.h) {
        visitChildren(node)
    }

    override fun t(node: lb.i_2) {
        visitChildren(node)
    }

    override fun v(node: lb.y_2) {
        visitChildren(node)
    }

    override fun x(node: lb.k_2) {
        visitChildren(node)
    }

    override fun y(node: lb.n_2) {
        visitChildren(node)
    }

}
