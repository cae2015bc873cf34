/*
 * One class fills many callback roles, and each role expects a different target type:
 * CoordinatorLayout, WindowManager, menu presenter, ActionMenuView, ContentInfo or its Builder, a
 * webkit provider factory, a list-update receiver or a waiting continuation. The secondary
 * constructors fix the target and kind for four cases; other callers pass both directly. Each
 * override casts target to its own role's type, so calling a method from another role throws
 * ClassCastException. Most overrides forward straight to the target or one of its fields and keep
 * no state of their own.
 */
package app.compat

import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.m0_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.e1_2
import androidx.appcompat.widget.u2
import androidx.appcompat.widget.x3_2
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.c2_2
import androidx.core.view.w_2
import androidx.recyclerview.widget.b2_2
import androidx.recyclerview.widget.n0_2
import androidx.recyclerview.widget.w0_2
import app.listener.DisplayCallback
import app.util.AppUtils
import app.bridge.FastCreativeBriefSectionBinding
import com.jalderel.ai.cpsm.adapter.Asset
import com.jalderel.ai.feature.auth.PlayerCache
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import display.DisplayMonitor
import java.lang.reflect.Field
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.l_2
import lambda.Block
import layout.ChildLayoutParams
import app.media.compat.MediaCompat
import menu.MenuCallback
import menu.MenuItemCallback
import menu.MenuModel
import menu.SubMenuModel
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import provider.InstanceHolder
import provider.ValueProvider
import scheduler.SchedulerOptions
import webview.WebViewProviderSource

/**
 * Library-side roles moved out of [CompatWrapper] unchanged: the callbacks it implemented for
 * appcompat's menus and toolbar, CoordinatorLayout's insets, ContentInfoCompat's builder,
 * RecyclerView's list updates, webkit's provider factory, Play services task completion and the
 * display monitor. Each reaches obfuscated internals of its served library, whose own classes do
 * these jobs, and the app creates none of them; this file stays out of the build (see README).
 */
internal class CompatWrapperLibrary(
    val target: Any?,
    val kind: Int
) : OnCompleteListener<Any?>, MenuCallback, MenuItemCallback, e1_2, androidx.core.view.c_2,
    androidx.core.view.f_2, n0_2, w_2, DisplayMonitor, com.google.android.material.button.a_2,
    com.google.android.material.internal.g_2, ValueProvider, WebViewProviderSource {

    /**
     * Kind 1 stores a ProfileLoadCollector that wraps the text view as the target.
     */
    constructor(view: TextView) : this(ProfileLoadCollector(view), 1)

    /**
     * Kind 0 stores a PlayerCache that wraps the field.
     */
    constructor(text: EditText) : this(PlayerCache(text), 0)

    constructor(block: Block) : this(block, 18)

    /**
     * Kind 7 stores whatever c_2.i returns for this clip and source.
     */
    constructor(
        data: ClipData,
        source: Int
    ) : this(androidx.compose.ui.graphics.c_2.i(data, source), 7)


    /**
     * Returns the insets unchanged; the layout's state and its requestLayout change only when the
     * insets differ from those held in z.
     */
    override fun onApplyWindowInsets(
        v: View,
        insets: c2_2
    ): c2_2 {
        val wrappedInsets = insets.a
        with(target as CoordinatorLayout) {
            if (!Objects.equals(this@with.z, insets)) {
                this@with.z = insets
                // A records whether d() is above zero; for example, d() = 0 with no background
                // leaves will-not-draw on, so the layout skips drawing.
                val hasInsets = insets.d() > 0
                this@with.A = hasInsets
                setWillNotDraw(!hasInsets && background == null)
                if (!wrappedInsets.n()) {
                    var i = 0
                    val count = this@with.getChildCount()
                    while (i < count) {
                        val child = this@with.getChildAt(i)
                        if (child.fitsSystemWindows && (child.layoutParams as ChildLayoutParams).behavior != null && wrappedInsets.n()) {
                            break
                        }
                        i++
                    }
                }
                requestLayout()
            }
        }
        return insets
    }

    /**
     * Builds a new kind-12 binding on every call; the holder's instance must be a Context.
     */
    override fun get() = FastCreativeBriefSectionBinding(((target as InstanceHolder).instance as Context), SchedulerOptions(0), MediaCompat(), 12)

    /**
     * Reports the current default display once, at registration; unregister does nothing, so no
     * later changes are sent from here.
     */
    override fun register(display: DisplayCallback) {
        display.onDisplayChanged((target as WindowManager).defaultDisplay)
    }

    /**
     * A closing submenu first closes its whole root menu without notifying, then the presenter's i
     * listener, if set, hears of the close.
     */
    override fun onCloseMenu(receiver: MenuModel?, allMenusAreClosing: Boolean) {
        val subMenu = receiver as? SubMenuModel
        if (subMenu != null) subMenu.parent.rootMenu().close(false)

        (target as androidx.appcompat.widget.m_2).i?.onCloseMenu(receiver, allMenusAreClosing)
    }

    /**
     * Opening the presenter's own menu d is refused; otherwise the answer comes from the i
     * listener, and with no listener it is false.
     */
    override fun onOpenSubMenu(subMenu: MenuModel?): Boolean {
        val outerMenuPresenter = target as androidx.appcompat.widget.m_2
        if (subMenu === outerMenuPresenter.d) return false

        return outerMenuPresenter.i?.onOpenSubMenu(subMenu) == true
    }

    override fun onMenuModeChange(menu: MenuModel?) {
        (target as ActionMenuView).H?.onMenuModeChange(menu)
    }

    /**
     * When the target is a platform ContentInfo, these getters read it directly, and n returns the
     * target itself.
     */
    override fun getClip() = (target as ContentInfo).clip

    override fun n() = target as ContentInfo

    override fun p() = (target as ContentInfo).source

    override fun m() = (target as ContentInfo).flags

    /**
     * h, setExtras and g hand the builder to c_2 helpers, while o ignores its flags.
     */
    override fun h(i: Int) {
        androidx.compose.ui.graphics.c_2.x(target as ContentInfo.Builder, i)
    }

    override fun setExtras(extras: Bundle?) {
        androidx.compose.ui.graphics.c_2.z(target as ContentInfo.Builder, extras)
    }

    /**
     * Both factory results are wrapped in proxies of the boundary interfaces by
     * AppUtils.newProxyOrNull.
     */
    override fun getStatics(): StaticsBoundaryInterface {
        return AppUtils.newProxyOrNull(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).getStatics()
        ) as StaticsBoundaryInterface
    }

    override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface {
        return AppUtils.newProxyOrNull(
            WebViewProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).createWebView(webView)

        ) as WebViewProviderBoundaryInterface
    }

    override fun getSupportedFeatures(): Array<String>? {
        return (target as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    /**
     * Builds the platform ContentInfo and wraps it in CompatWrapper and then g_2.
     */
    override fun build(): androidx.core.view.g_2 {
        return androidx.core.view.g_2(
            CompatWrapper((target as ContentInfo.Builder).build())
        )
    }

    override fun g(uri: Uri?) {
        androidx.compose.ui.graphics.c_2.y(target as ContentInfo.Builder, uri)
    }

    override fun o(flags: Int) {
    }

    /**
     * With no M the result is false; otherwise the toolbar's S tries the item first, and U's inner
     * callback gets it with feature id 0 only when S returns false.
     */
    override fun onMenuItemSelected(subMenu: MenuModel?, item: MenuItem): Boolean {
        val m = (target as ActionMenuView).M
        if (m != null) {
            m as x3_2
            val toolbar = m.a as Toolbar
            var result = toolbar.S.a(item)
            if (!result) {
                val listener = toolbar.U
                result = if (listener != null) (listener as m0_2).a.b.onMenuItemSelected(0, item) else false
            }
            return result
        }
        return false
    }

    /**
     * The four list updates forward to w0_2 under different names: a goes to i, k to l, f to k and
     * q to j, with the payload passed through.
     */
    override fun a(i: Int, i2: Int) {
        (target as w0_2).i(i, i2)
    }

    override fun k(i: Int, i2: Int) {
        (target as w0_2).l(i, i2)
    }

    override fun f(i: Int, i2: Int) {
        (target as w0_2).k(i, i2)
    }

    override fun q(i: Int, i2: Int, payload: Any) {
        (target as w0_2).j(i, i2, payload)
    }

    override fun l(i: Int) {
    }

    /**
     * Resumes the waiting continuation held as the target: an exception resumes with that failure,
     * even on a cancelled task; a cancelled task with no exception calls n(null); otherwise the
     * task's result resumes it.
     */
    override fun onComplete(
        task: Task<Any?>
    ) {
        with(target as l_2<Any?>) {
            val exception = task.getException()
            if (exception == null) {
                if (task.isCanceled()) {
                    n(null)
                } else {
                    resumeWith(Result.success(task.getResult()))
                }
            } else {
                resumeWith(Result.failure(exception))
            }
        }
    }

    override fun unregister() {
    }

}
