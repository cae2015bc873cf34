/*
 * Defines typed app failures, each with a string code and a retry flag.
 */
package com.jalderel.ai.network

sealed class AppError(
    val code: String,
    override val message: String,
    val canRetry: Boolean = false,
) : Exception(message) {
    class Network(message: String = "Network error") : AppError("NET_001", message, true)
    class Auth(message: String = "Authentication required") : AppError("AUTH_001", message, false)
    /**
     * Server errors default to retryable, and callers pass the server's own code.
     */
    class Server(
        code: String,
        message: String,
        canRetry: Boolean = true,
    ) : AppError(code, message, canRetry)
    class Unknown(message: String = "Unknown error") : AppError("UNK_001", message, true)
}
