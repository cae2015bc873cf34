/*
 * Retrofit interface for sign-in. It POSTs request DTOs to user endpoints to send an email
 * verification code and to log in with email, password, Google or other third-party credentials.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.api.dto.EmailLoginReqDto
import com.jalderel.ai.network.api.dto.GoogleLoginReqDto
import com.jalderel.ai.network.api.dto.GoogleLoginV4ReqDto
import com.jalderel.ai.network.api.dto.LoginResponseDto
import com.jalderel.ai.network.api.dto.LoginV4DataDto
import com.jalderel.ai.network.api.dto.PasswordLoginReqDto
import com.jalderel.ai.network.api.dto.SendEmailCodeReqDto
import com.jalderel.ai.network.api.dto.ThirdLoginReqDto
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApi {

    @POST("v1/user/com/app/sendEmailVerifyCodeApp")
    suspend fun sendEmailCode(@Body body: SendEmailCodeReqDto): ApiResponse<Boolean>

    @POST("v1/user/com/loginV2")
    suspend fun loginV2(@Body body: EmailLoginReqDto): ApiResponse<LoginResponseDto>

    @POST("v1/user/com/login")
    suspend fun loginPassword(@Body body: PasswordLoginReqDto): ApiResponse<LoginResponseDto>

    /**
     * Path versions do not follow method names: loginV2 posts to com/loginV2, loginGoogle to
     * third/loginV3 and loginThird to third/loginV2.
     */
    @POST("v1/user/third/loginV3")
    suspend fun loginGoogle(@Body body: GoogleLoginReqDto): ApiResponse<LoginResponseDto>

    @POST("v1/user/third/loginV2")
    suspend fun loginThird(@Body body: ThirdLoginReqDto): ApiResponse<LoginResponseDto>

    /**
     * Only this login returns LoginV4DataDto; the other logins share LoginResponseDto.
     */
    @POST("v1/user/third/loginV4")
    suspend fun loginGoogleV4(@Body body: GoogleLoginV4ReqDto): ApiResponse<LoginV4DataDto>
}
