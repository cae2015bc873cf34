/*
 * Shows the login dialog full-screen over a dimmed window, also blurred on API 31+. It wires its
 * views to LoginStore through LoginViewHolder and the click and OTP listeners. It starts
 * coroutines that collect state, side effects and commands, and one that refreshes the profile.
 * Every exit goes through onDismiss, which publishes the loggedIn flag under login_dialog_result.
 * Only flushPendingGuestActions sets that flag, so the scrim, Skip, an outside touch or any other
 * dismiss reports false.
 */
package com.jalderel.ai.feature.auth

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.R
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.util.session.ProfileSyncer
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import org.koin.java.KoinJavaComponent

/**
 * 登录弹窗 — 嵌入式 UI，邮箱登录 + Google 登录 + Skip
 */
class LoginBottomSheet : DialogFragment() {

    private val viewModel: LoginStore by viewModels()
    val sessionService: SessionService by KoinJavaComponent.inject<SessionService>(SessionService::class.java)
    private val profileSyncer: ProfileSyncer by KoinJavaComponent.inject<ProfileSyncer>(ProfileSyncer::class.java)

    /** 是否登录成功（onDismiss 时通过 FragmentResult 通知调用方） */
    private var loggedIn = false
    /**
     * One-shot guard so the queue handling and dismiss in flushPendingGuestActions run at most
     * once, even if the callback fires repeatedly.
     */
    private var guestActionsFlushed = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_login, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), theme)
        val window = dialog.window
        // A transparent window background means only the inflated layout, including its own scrim
        // view, is drawn over the dim.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // API 31+ 系统自带背景模糊，降低遮罩透明度；旧版本用纯暗色遮罩
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            window?.setDimAmount(0.3f)
        } else {
            window?.setDimAmount(0.55f)
        }
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Sent from onDismiss so every way of closing reaches the LoginActivity listener; loggedIn
        // is true only after flushPendingGuestActions has run.
        setFragmentResult("login_dialog_result", bundleOf("logged_in" to loggedIn))
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // API 31+ 原生背景模糊
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
                val params = attributes
                // This is 25 dp in pixels, truncated: at density 2.75, 25 × 2.75 = 68.75, giving
                // 68 px. The attributes are reassigned so the window applies the change.
                params.setBlurBehindRadius((resources.displayMetrics.density * 25).toInt())
                attributes = params
            }
        }
    }
    /**
     * Passed to LoginViewHolder as the success callback. It reads the pending guest-action JSON
     * and removes the stored key only when the JSON decodes to a non-empty list. It then marks the
     * login as successful and dismisses.
     */
    fun flushPendingGuestActions() {
        if (guestActionsFlushed) return
        guestActionsFlushed = true
        val cache = PlayerCache(requireContext())
        synchronized(cache) {
            val stored = cache.prefs.getString("pending_guest_actions", null)
            // 解析失败时按空队列处理
            val pending: List<GuestAction> = if (stored == null) {
                emptyList()
            } else {
                try {
                    cache.json.decodeFromString<List<GuestAction>>(stored)
                } catch (e: Exception) {
                    emptyList()
                }
            }
            // A missing, empty or undecodable queue leaves the stored key untouched.
            if (pending.isNotEmpty()) {
                cache.prefs.edit().remove("pending_guest_actions").apply()
            }
        }
        // 即使队列为空也视为登录成功
        loggedIn = true
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 背景遮罩 — 点击关闭
        view.findViewById<View>(R.id.login_dialog_scrim).setOnClickListener { dismiss() }

        // The holder receives the success callback and a plain dismiss callback. The click
        // listeners below share this holder and differ only by the index they are given.
        val ui = LoginViewHolder(view, viewModel, viewLifecycleOwner, this::flushPendingGuestActions, {
            dismiss()
        })

        // Google 登录
        ui.btnGoogle.setOnClickListener(LoginClickListener(ui, 0))

        // 邮箱输入变化 → 切换 Send Code 按钮状态
        ui.etEmail.addTextChangedListener { text ->
            ui.btnSendCode.isEnabled = !text.isNullOrBlank()
            // Trimmed so surrounding spaces are not sent; the store sends the code to this email.
            viewModel.send(LoginUserIntent.UpdateEmail(text?.toString()?.trim() ?: ""))
        }

        ui.btnSendCode.setOnClickListener(LoginClickListener(ui, 1))

        // 法律条款链接可点击
        ui.tvLegalLinks.movementMethod = LinkMovementMethod.getInstance()
        ui.tvLegalLinks.text = Html.fromHtml(
            view.context.getString(R.string.auth_legal_links_html),
            Html.FROM_HTML_MODE_LEGACY,
        )

        ui.btnResend.setOnClickListener(LoginClickListener(ui, 2))

        ui.btnWrongEmail.setOnClickListener(LoginClickListener(ui, 3))

        ui.tvSkip.setOnClickListener { dismiss() }

        // OTP 格联动: each box reports typing, pastes and backspace to the store, which moves
        // focus and starts verification once all six digits are in (AuthViewUpdater renders it).
        ui.codeBoxes.forEachIndexed { index, editText ->
            editText.addTextChangedListener(CodeBoxTextWatcher(ui, index))
            editText.setOnKeyListener(CodeBoxKeyListener(ui, index))
        }

        // 监听 ViewModel 状态
        viewLifecycleOwner.lifecycleScope.launch { ui.repeatStateJob() }
        // These collectors run on the view lifecycle scope, so they are cancelled when the view is
        // destroyed rather than when the fragment is.
        viewLifecycleOwner.lifecycleScope.launch { ui.repeatSideEffectsJob() }

        viewLifecycleOwner.lifecycleScope.launch { ui.collectCommands() }

        // 拉取 profile
        viewLifecycleOwner.lifecycleScope.launch { profileSyncer.refreshProfile() }
    }

}
