/*
 * Base activity that draws edge to edge and applies window-inset padding to the content root
 * according to an overridable policy. Every setContentView path routes the root view into
 * applyInsets, which picks padding listeners from insetsPolicy. Back presses pop the fragment back
 * stack and finish the activity once it is empty. A tap outside the focused EditText hides the
 * soft keyboard. The companion's search finds the visible AdaptiveBaseFragment among nested
 * fragment managers.
 */
package com.jalderel.ai.ui.adaptive

import adaptive.AdaptiveLayoutConfig
import adaptive.PaddingInsetListener
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import adaptive.BottomInsetListener
import adaptive.TopInsetListener
import adaptive.KeyboardInsetListener

abstract class AdaptiveBaseActivity : AppCompatActivity() {
    /**
     * Registered in onCreate and tied to this activity's lifecycle, so the dispatcher drops it
     * when the activity is destroyed.
     */
    var onBackPressedCallback: OnBackPressedCallback? = null
    /**
     * Subclasses override this to choose which insets pad the content. The default passes false to
     * AdaptiveLayoutConfig.
     */
    open val insetsPolicy: AdaptiveLayoutConfig
        get() = AdaptiveLayoutConfig(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val displayMetrics = resources.displayMetrics
        displayMetrics.widthPixels

        // Lets content draw behind the status and navigation bars, which is why applyInsets must
        // add padding back.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val windowController = WindowCompat.getInsetsController(window, window.decorView)

        // Dark icons are turned off, so the system bar icons stay light on both bars.
        windowController.apply {
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }

        // insets 리스너를 윈도우 전체에 1번만 꽂는다
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { root, insets ->
            insets
        }

        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // With an empty back stack the back press closes the activity; otherwise it
                // removes only the top fragment transaction.
                if (supportFragmentManager.backStackEntryCount == 0)
                    finish()
                else
                    supportFragmentManager.popBackStack()
            }
        }
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback!!)
    }

    /**
     * After inflation, the content frame's child at index NO_FLAGS (0) is the layout's root, and
     * that root gets the insets.
     */
    final override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(NO_FLAGS)?.let {
            applyInsets(it)
        }
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        view?.let { applyInsets(it) }
    }

    final override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        view?.let { applyInsets(it) }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (shouldHideKeyboardOnTouch()) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                val v = currentFocus
                if (v is EditText) {
                    val outRect = Rect()
                    v.getGlobalVisibleRect(outRect)
                    // Touches inside the field's visible rectangle leave the focus and keyboard
                    // untouched.
                    if (!outRect.contains(ev.getRawX().toInt(), ev.getRawY().toInt())) {
                        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        // 키보드 닉기
                        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                        // 포커스 제거
                        v.clearFocus()
                    }
                }
            }
        }
        // The event is always passed on, so the tap still reaches the view under it.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Override to return false to keep the keyboard open when the user touches outside the input
     * field.
     */
    open fun shouldHideKeyboardOnTouch(): Boolean {
        // 기본: 입력창 밖을 터치하면 키보드 닫기 (MvAgentGenerationActivity는 제외)
        return true
    }

    /**
     * Only one of the top/bottom branches runs. A view holds a single insets listener, so when
     * keyboard is set, the keyboard listener replaces whichever one was installed. Each branch
     * calls requestApplyInsets so the new listener runs at once.
     */
    fun applyInsets(target: View) {
        val policy = insetsPolicy

        if (policy.top && policy.bottom) {
            // The view's current paddings are captured here as the base that the insets are added
            // to.
            val padding = PaddingInsetListener(
                target.paddingLeft,
                target.paddingTop,
                target.paddingRight,
                target.paddingBottom
            )
            ViewCompat.setOnApplyWindowInsetsListener(target, padding)
            target.requestApplyInsets()
        } else if (policy.top) {
            val topPadding = TopInsetListener(target.paddingTop, 2)
            ViewCompat.setOnApplyWindowInsetsListener(target, topPadding)
            target.requestApplyInsets()
        } else if (policy.bottom) {
            // At a system density of 2.75, 8dp becomes 22.0 px. toInt truncates fractions, and the
            // system display metrics are used rather than the activity's.
            val navDp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                Resources.getSystem().displayMetrics
            ).toInt()

            val bottomPadding = BottomInsetListener(target.paddingBottom, navDp)
            ViewCompat.setOnApplyWindowInsetsListener(target, bottomPadding)
            target.requestApplyInsets()
        }

        if (policy.keyboard) {
            // 키보드 표시 여부에 따라 하단 패딩 조정
            val onKeyboardChanged: (View, WindowInsetsCompat, Boolean) -> Unit = { v, insets, isKeyOpen ->
                if (isKeyOpen) {
                    v.setPadding(
                        v.paddingLeft,
                        v.paddingTop,
                        v.paddingRight,
                        insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                    )
                } else {
                    // The policy is read again here instead of reusing the captured policy value.
                    if (insetsPolicy.bottom) {
                        // For example, 8dp at density 3 is 24 px, and a 63 px navigation bar gives
                        // 87 px of bottom padding.
                        val navHeight = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            8f,
                            Resources.getSystem().displayMetrics
                        ).toInt() + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                        v.setPadding(
                            v.paddingLeft,
                            v.paddingTop,
                            v.paddingRight,
                            navHeight
                        )
                    } else {
                        // Without the bottom policy, left, right and bottom padding all go to
                        // zero, and only the top padding is kept.
                        v.setPadding(0, v.paddingTop, 0, 0)
                    }

                }
            }
            val imePadding = KeyboardInsetListener(onKeyboardChanged)
            ViewCompat.setOnApplyWindowInsetsListener(target, imePadding)
            target.requestApplyInsets()
        }
    }


    companion object {
        const val NO_FLAGS = 0

        // 현재 보이는 AdaptiveBaseFragment를 하위 FragmentManager까지 찾는다
        fun findAdaptiveFragment(fm: FragmentManager): AdaptiveBaseFragment? {
            // The primary navigation fragment is checked first. A match among its descendants wins
            // over the primary itself, and the primary counts only if it is visible.
            fm.primaryNavigationFragment?.let { primary ->
                if (primary.isAdded) {

                    findAdaptiveFragment(primary.childFragmentManager)
                        ?.let { return it }

                    if (primary is AdaptiveBaseFragment && primary.isVisible)
                        return primary
                }
            }

            // Fallback scan over added, visible fragments. A later fragment overwrites an earlier
            // match, and a fragment overrides a match found among its own children, so the last
            // matching fragment in list order wins. Returns null when none match.
            var found: AdaptiveBaseFragment? = null
            for (f in fm.fragments) {
                if (!f.isAdded || !f.isVisible) continue
                findAdaptiveFragment(f.childFragmentManager)
                    ?.let { found = it }
                if (f is AdaptiveBaseFragment) {
                    found = f
                }
            }
            return found
        }
    }
}
