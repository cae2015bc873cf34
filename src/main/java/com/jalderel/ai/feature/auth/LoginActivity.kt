/*
 * Hosts LoginBottomSheet and turns its dismissal into this activity's result: the sheet's
 * logged_in flag becomes RESULT_OK or RESULT_CANCELED, and the activity then finishes.
 */
package com.jalderel.ai.feature.auth

import android.os.Bundle
import adaptive.AdaptiveLayoutConfig
import com.jalderel.ai.ui.adaptive.AdaptiveBaseActivity

/**
 * 登录 Activity 壳
 *
 * 实际登录 UI 由 LoginBottomSheet (DialogFragment) 承载。
 */
class LoginActivity : AdaptiveBaseActivity() {

    override val insetsPolicy: AdaptiveLayoutConfig get() = AdaptiveLayoutConfig()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 监听 BS 关闭结果 → 登录成功则返回 RESULT_OK
        supportFragmentManager.setFragmentResultListener("login_dialog_result", this) { _, result ->
            val loggedIn = result.getBoolean("logged_in", false)
            setResult(if (loggedIn) RESULT_OK else RESULT_CANCELED)
            finish()
        }

        // Shown only on first creation; after recreation the FragmentManager restores the existing
        // dialog, so showing it again would stack a second one.
        if (savedInstanceState == null) {
            LoginBottomSheet().show(supportFragmentManager, "login_dialog")
        }
    }
}
