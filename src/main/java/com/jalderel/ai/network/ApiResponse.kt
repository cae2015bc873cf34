/*
 * Decodes the server's response envelope, where code 0 means success and the text may arrive as
 * "msg" or "message".
 */
package com.jalderel.ai.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class ApiResponse<T>(
    val code: Int,
    @JsonNames("msg", "message")
    val message: String? = null,
    val data: T? = null,
) {
    val isSuccess: Boolean
        get() = code == 0

    /**
     * A non-zero code or a null payload both throw AppError.Server carrying the numeric code as
     * text.
     */
    fun requireData(): T {
        if (!isSuccess) {
            throw AppError.Server(code.toString(), message ?: "Request failed")
        }
        return data ?: throw AppError.Server(code.toString(), "Response data is null")
    }
}
