/*
 * Signs users in against the backend and keeps the session in step. login dispatches on the
 * provider: only Google idTokens reach the v4 endpoint, and every other provider returns a
 * failure. A Google response is checked in two stages. Transport and envelope errors become
 * AppError failures. Then the payload's code and token are validated before the token and a
 * UserInfo are written to SessionService and analytics is updated. Logout deletes the stored
 * access_token and clears session state, deleteAccount reuses it, and currentUser observes the
 * session's user.
 */
package com.jalderel.ai.adapter.auth.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.AuthApi
import com.jalderel.ai.network.api.dto.GoogleLoginV4ReqDto
import com.jalderel.ai.network.api.dto.LoginV4DataDto
import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.auth.AuthProvider
import com.jalderel.ai.spec.auth.AuthService
import com.jalderel.ai.spec.auth.UserInfo
import com.jalderel.ai.spec.session.SessionService
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import app.auth.AuthRequestSigner
import app.auth.AuthTokenProvider

/**
 * 真实 [AuthService] 实装: Google 登录走后端 v4 接口, 拿到的 token 经 setAccessToken 写入 session;
 * logout 清 access_token + clearSession + setUserInfo(null)。
 */
class RealAuthAdapter(
    private val authApi: AuthApi,
    private val secureStorage: AuthTokenProvider,
    private val userSession: AuthRequestSigner,
    private val sessionService: SessionService,
    private val analytics: AppAnalyticsService,
) : AuthService {

    /**
     * Non-Google branches return a failure with no side effects, so session and analytics stay
     * untouched.
     */
    override suspend fun login(provider: AuthProvider): Result<UserInfo> = when (provider) {
        is AuthProvider.Google -> loginWithGoogle(provider.idToken)
        AuthProvider.Apple ->
            Result.failure(IllegalStateException("Apple 登录 Android 不实施(iOS 端落地)"))
        AuthProvider.Phone ->
            Result.failure(IllegalStateException("Phone 登录暂未实施"))
        AuthProvider.Wechat ->
            Result.failure(IllegalStateException("Wechat 登录暂未实施"))
        // Email 走 feature-auth verifyCode 路径(不通过 AuthService.login)
        is AuthProvider.Email -> Result.failure(IllegalStateException("Email 走 feature-auth verifyCode 路径,不通过 AuthService.login"))
    }

    /**
     * Google idToken 换后端 v4 登录: 响应 code 非 0 = 登录失败; userInfo.accessToken(缺则 token)
     * → setAccessToken + UserInfo(userId/email) + log LOGIN(/COMPLETE_REGISTRATION 当 newUser)。请求失败 → Result.failure(AppError)。
     */
    private suspend fun loginWithGoogle(idToken: String): Result<UserInfo> {
        // An AppError passes through unchanged, an IOException becomes Network, and anything else
        // becomes Unknown.
        val response: Result<LoginV4DataDto> = try {
            val apiResponse = authApi.loginGoogleV4(GoogleLoginV4ReqDto(idToken))
            if (apiResponse.isSuccess) {
                val body = apiResponse.data
                // An envelope can report success yet carry no data; this is treated as a Server
                // error tagged with the envelope code.
                if (body == null) {
                    Result.failure(AppError.Server(apiResponse.code.toString(), "Empty response data"))
                } else {
                    Result.success(body)
                }
            } else {
                Result.failure(AppError.Server(apiResponse.code.toString(), apiResponse.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // Inside mapCatching, any failed check or exception from the session or analytics calls
        // becomes a failure Result rather than propagating. Such errors are IllegalStateException,
        // not AppError.
        return response.mapCatching { data ->
            check(data.code == 0) { "Google 登录失败(code=${data.code})" }
            val ui = checkNotNull(data.userInfo) { "Google 登录响应缺 userInfo" }
            // Example: accessToken "" with token "abc" yields "abc"; if both are null or empty,
            // the next check fails.
            val token = ui.accessToken?.takeIf { it.isNotEmpty() } ?: ui.token
            check(!token.isNullOrEmpty()) { "Google 登录响应缺 token" }
            sessionService.setAccessToken(token)
            val userInfo = UserInfo(userId = ui.userId.toString(), displayName = null, email = ui.email, avatarUrl = null)
            sessionService.setUserInfo(userInfo)
            // A userId of 0 or below skips setUserId, but the UserInfo above still carries that id
            // as a string.
            if (ui.userId > 0) analytics.setUserId(ui.userId.toString())
            // For new users, COMPLETE_REGISTRATION is logged before LOGIN.
            if (ui.newUser) analytics.log(AppAnalyticsEvent.COMPLETE_REGISTRATION, mapOf(AppAnalyticsParameter.METHOD to "google"))
            analytics.log(AppAnalyticsEvent.LOGIN, mapOf(AppAnalyticsParameter.METHOD to "google"))
            userInfo
        }
    }

    override fun providers(): List<AuthProvider> = listOf(
        AuthProvider.Email,
        AuthProvider.Google(idToken = ""),  // placeholder idToken
    )

    /** 登出: 删 access_token + clearSession + setUserInfo(null)。 */
    override suspend fun logout(): Result<Unit> {
        // None of these steps is guarded, so an exception here propagates instead of becoming a
        // failure Result.
        secureStorage.delete("access_token")
        sessionService.clearSession()
        sessionService.setUserInfo(null)
        return Result.success(Unit)
    }

    /** 删账号 = 本地登出。 */
    override suspend fun deleteAccount(): Result<Unit> = logout()

    /** 登录态 = sessionService.currentSession.map{it.user}。 */
    override fun currentUser(): Flow<UserInfo?> = sessionService.currentSession.map { it.user }
}
