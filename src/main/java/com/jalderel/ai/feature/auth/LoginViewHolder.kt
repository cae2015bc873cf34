/*
 * Binds the login sheet's views and turns the store's commands into sign-in and network calls,
 * reporting each outcome back to the store as a LoginResultIntent. Google sign-in goes through
 * GoogleSignInHelper and then AuthService. Email sign-in is a send-code request followed by a
 * verify-code request. A successful verify-code request stores the token and user info in
 * SessionService and logs analytics before reporting success. The caller must run repeatStateJob,
 * repeatSideEffectsJob and collectCommands, each in its own coroutine, because each of them
 * suspends for a long time.
 */
package com.jalderel.ai.feature.auth

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.jalderel.ai.R
import com.jalderel.ai.feature.auth.google.GoogleSignInFailure
import com.jalderel.ai.feature.auth.google.GoogleSignInHelper
import com.jalderel.ai.feature.auth.google.GoogleSignInSuccess
import com.jalderel.ai.feature.auth.google.GoogleSignInUnavailable
import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.AuthApi
import com.jalderel.ai.network.api.dto.EmailLoginReqDto
import com.jalderel.ai.network.api.dto.LoginResponseDto
import com.jalderel.ai.network.api.dto.SendEmailCodeReqDto
import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.auth.AuthProvider
import com.jalderel.ai.spec.auth.AuthService
import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.session.SessionService

import java.io.IOException

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent.inject

/**
 * 登录面板的 ViewHolder。
 *
 * 持有视图引用与 [store]，处理 Google 登录、发送验证码与邮箱验证码登录，
 * 并通过 store 派发对应的结果 Intent。
 */
internal class LoginViewHolder(
    val rootView: View,
    @JvmField val store: LoginStore,
    val lifecycleOwner: LifecycleOwner,
    val onLoginComplete: () -> Unit,
    @JvmField val onNavigateBack: () -> Unit,
) {

    /**
     * Koin's inject returns a Lazy, so each dependency is resolved on its first use rather than
     * when the holder is constructed.
     */
    private val authApi: AuthApi by inject(AuthApi::class.java)
    private val sessionService: SessionService by inject(SessionService::class.java)
    private val authService: AuthService by inject(AuthService::class.java)
    /**
     * This field is kept as the Lazy itself, so every use reads .value, and the analytics service
     * is resolved only at the first login-event call.
     */
    @JvmField val analyticsService: Lazy<AppAnalyticsService> = inject(AppAnalyticsService::class.java)

    // ─── 视图引用 ─────────────────────────────────────────────────────────
    val stageEmail     : View        = rootView.findViewById(R.id.stage_email)
    val stageVerify    : View        = rootView.findViewById(R.id.stage_verify)
    val btnGoogle      : View        = rootView.findViewById(R.id.btn_google)
    val etEmail        : EditText    = rootView.findViewById(R.id.et_email)
    val btnSendCode    : View        = rootView.findViewById(R.id.btn_send_code)
    val tvSendCodeLabel: TextView    = rootView.findViewById(R.id.tv_send_code_label)
    val tvLegalLinks   : TextView    = rootView.findViewById(R.id.tv_legal_links)
    val tvErrorStage1  : TextView    = rootView.findViewById(R.id.tv_error_stage1)
    val tvVerifyEmail  : TextView    = rootView.findViewById(R.id.tv_verify_email)
    /**
     * The array index follows the id order, so codeBoxes[0] is code_box_0 and codeBoxes[5] is
     * code_box_5, giving six boxes in total.
     */
    val codeBoxes      : Array<EditText> = intArrayOf(
        R.id.code_box_0, R.id.code_box_1, R.id.code_box_2,
        R.id.code_box_3, R.id.code_box_4, R.id.code_box_5,
    ).map { rootView.findViewById<EditText>(it) }.toTypedArray()
    val btnResend      : TextView    = rootView.findViewById(R.id.btn_resend)
    val btnWrongEmail  : View        = rootView.findViewById(R.id.btn_wrong_email)
    val tvErrorStage2  : TextView    = rootView.findViewById(R.id.tv_error_stage2)
    val tvSkip         : TextView    = rootView.findViewById(R.id.tv_skip)
    val progressBar    : ProgressBar = rootView.findViewById(R.id.progress)

    // ─── 防重复标志 ───────────────────────────────────────────────────────
    var isSending = false
    /**
     * This re-entry guard is only read and written inside handleVerifyEmailCode. A second verify
     * request that arrives while one is in flight returns at once and sends no intent.
     */
    private var isVerifying = false

    private val googleSignInHelper: GoogleSignInHelper by inject(GoogleSignInHelper::class.java)

    /**
     * Exactly one intent is sent for each call. A Result is either a success or a failure, so only
     * one of the two branches under GoogleSignInSuccess fires, and a failure with no message falls
     * back to a fixed text.
     */
    suspend fun handleGoogleLogin() {
        when (val signInResult = googleSignInHelper.signIn(rootView.context)) {
            is GoogleSignInSuccess -> {
                val result = authService.login(AuthProvider.Google(signInResult.idToken))
                if (result.isSuccess) {
                    store.send(LoginResultIntent.LoginSucceeded)
                }
                result.exceptionOrNull()?.let { t ->
                    store.send(LoginResultIntent.LoginFailed(t.message ?: "Google 登录失败"))
                }
            }

            is GoogleSignInFailure ->
                store.send(LoginResultIntent.LoginFailed(signInResult.message))

            is GoogleSignInUnavailable ->
                store.send(LoginResultIntent.ProviderUnavailable)
        }
    }

    /**
     * This handler waits one second and then always reports failure, with a message built from the
     * provider's name.
     */
    suspend fun handleUnsupportedProvider(command: LoginCommand.LoginWithProvider) {
        delay(1000)
        store.send(
            LoginResultIntent.LoginFailed(
                "${command.provider.name} 登录暂不支持"
            )
        )
    }

    /**
     * Every outcome of the request becomes a Result. Success means the response was successful and
     * its data was non-null. A successful response with null data is treated like a failed
     * response: both throw AppError.Server with the response code as a string, and the first catch
     * turns it into a failure.
     */
    suspend fun handleSendCode(command: LoginCommand.SendCode) {
        // 请求异常统一映射为 AppError 失败结果
        val result: Result<Boolean> = try {
            val resp = authApi.sendEmailCode(SendEmailCodeReqDto(command.email))
            Result.success(
                if (resp.isSuccess) resp.data ?: throw AppError.Server(resp.code.toString(), "Empty response data")
                else throw AppError.Server(resp.code.toString(), resp.message ?: "Request failed")
            )
        } catch (e: AppError) {
            // AppError is caught first, so a server error keeps its code instead of being
            // rewrapped by the generic Exception branch below.
            Result.failure(e)
        } catch (e: IOException) {
            // I/O failures are wrapped as AppError.Network, using a fixed message when the
            // exception has none.
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        if (result.isSuccess) {
            // CodeSent carries the email that was requested, and it is sent before the cooldown
            // starts.
            store.send(LoginResultIntent.CodeSent(command.email))
            // The countdown runs in the lifecycle scope so it outlives this call; if that scope is
            // cancelled first, the remaining ticks are never sent.
            lifecycleOwner.lifecycleScope.launch { CooldownTimerJob(this@LoginViewHolder).run() }
        }
        result.exceptionOrNull()?.let { throwable ->
            val errorCode = (throwable as? AppError)?.code
            // The codes are compared as strings. For example, a server response with code 409 is
            // thrown as "409" and mapped to auth_code_already_sent. The codes "-1" and "1" both
            // map to the email-format message. Any other code falls through to the error's own
            // message, or to a fixed text when it has none.
            val errorMsg = when {
                errorCode == "-1" || errorCode == "1" -> rootView.context.getString(R.string.auth_email_format_error)
                errorCode == "409" -> rootView.context.getString(R.string.auth_code_already_sent)
                else -> throwable.message ?: "发送验证码失败"
            }
            store.send(LoginResultIntent.CodeSendFailed(errorMsg))
        }
    }

    /**
     * The request and its mapping work like handleSendCode. On success, the order matters: the
     * token is stored first, then the user info and the analytics id, then the registration and
     * login events, and only then is LoginSucceeded sent.
     */
    suspend fun handleVerifyEmailCode(command: LoginCommand.VerifyEmailCode) {
        if (isVerifying) return
        isVerifying = true
        try {
            // 请求异常统一映射为 AppError 失败结果
            val result: Result<LoginResponseDto> = try {
                val resp = authApi.loginV2(
                    EmailLoginReqDto(account = command.email, verifyCode = command.code)
                )
                Result.success(
                    if (resp.isSuccess) resp.data ?: throw AppError.Server(resp.code.toString(), "Empty response data")
                    else throw AppError.Server(resp.code.toString(), resp.message ?: "Request failed")
                )
            } catch (e: AppError) {
                Result.failure(e)
            } catch (e: IOException) {
                Result.failure(AppError.Network(e.message ?: "Network error"))
            } catch (e: Exception) {
                Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
            }
            if (result.isSuccess) {
                val data: LoginResponseDto = result.getOrNull() ?: return
                // A non-empty accessToken wins over token; if both are null or empty nothing is
                // written to the session.
                val token = data.accessToken?.takeIf { it.isNotEmpty() } ?: data.token
                if (token.isNullOrEmpty()) {
                    store.send(LoginResultIntent.LoginFailed("登录响应缺少 token"))
                } else {
                    sessionService.setAccessToken(token)
                    // 仅在返回有效 userId 时写入用户信息并同步到埋点
                    if (data.userId > 0) {
                        sessionService.setUserInfo(
                            UserInfo(
                                userId = data.userId.toString(),
                                displayName = data.name,
                                email = data.email,
                                avatarUrl = data.avatar,
                            )
                        )
                        analyticsService.value.setUserId(data.userId.toString())
                    }
                    // For a new user, COMPLETE_REGISTRATION is logged before LOGIN, and both
                    // events use the method "email_code".
                    if (data.newUser) {
                        analyticsService.value.log(
                            AppAnalyticsEvent.COMPLETE_REGISTRATION,
                            mapOf(AppAnalyticsParameter.METHOD to "email_code"),
                        )
                    }
                    // 成功登录事件
                    analyticsService.value.log(
                        AppAnalyticsEvent.LOGIN,
                        mapOf(AppAnalyticsParameter.METHOD to "email_code"),
                    )
                    store.send(LoginResultIntent.LoginSucceeded)
                }
            }
            result.exceptionOrNull()?.let { t ->
                store.send(LoginResultIntent.LoginFailed(t.message ?: "登录失败"))
            }
        } finally {
            // The guard is reset in finally, so it is cleared even after an exception or the early
            // return above.
            isVerifying = false
        }
    }

    /** Renders each state while the sheet is started (AuthViewUpdater mode 1). */
    suspend fun repeatStateJob() {
        // repeatOnLifecycle does not return until the owner is destroyed. Collection is cancelled
        // whenever the owner drops below STARTED and restarts each time it reaches STARTED again.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { store.state.collect(AuthViewUpdater(this@LoginViewHolder, 1)) }
    }

    /** Handles each one-off effect while the sheet is started (AuthViewUpdater mode 0). */
    suspend fun repeatSideEffectsJob() {
        // Like repeatStateJob, this call suspends until the owner is destroyed, so it needs its
        // own coroutine.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { store.sideEffects.collect(AuthViewUpdater(this@LoginViewHolder, 0)) }
    }

    /** Runs the store's commands (Google sign-in, send code, verify code) on this holder. */
    suspend fun collectCommands() {
        // Unlike the two jobs above, this collection is not tied to the lifecycle state. It
        // suspends for as long as store.commands keeps emitting, or until the calling coroutine is
        // cancelled.
        store.commands.collect(LoginCommandCollector(this))
    }
}
