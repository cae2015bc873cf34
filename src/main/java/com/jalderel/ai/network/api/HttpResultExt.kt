package com.jalderel.ai.network.api

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.AppError
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Convert a Retrofit call wrapped in [ApiResponse] into a `suspend () -> Result<R>`
 * factory that maps the underlying DTO to [R] when [ApiResponse.isSuccess].
 */
inline fun <T, R> apiCall(
    crossinline mapper: (T) -> R,
    crossinline block: suspend () -> ApiResponse<T>,
): suspend () -> Result<R> = suspend {
    // Nothing runs until the returned lambda is invoked, and each invocation calls block again.
    try {
        val resp = block()
        if (resp.isSuccess) {
            val data = resp.data
                ?: throw AppError.Server(resp.code.toString(), "Empty response data")
            // A throwing mapper falls into the catches below, so it becomes AppError.Unknown
            // unless it throws an AppError.
            Result.success(mapper(data))
        } else {
            Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
        }
    } catch (e: AppError) {
        Result.failure(e)
    } catch (e: IOException) {
        Result.failure(AppError.Network(e.message ?: "Network error"))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Includes retrofit2.HttpException for non-2xx replies, since it is not an IOException.
        Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
    }
}

/**
 * Variant for endpoints whose [ApiResponse.data] carries the final payload directly
 * (no DTO mapping needed). Same error handling as [apiCall].
 */
suspend inline fun <T> safeApi(block: suspend () -> ApiResponse<T>): Result<T> = try {
    val resp = block()
    if (resp.isSuccess) {
        val data = resp.data
            ?: return Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
        Result.success(data)
    } else {
        Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
    }
} catch (e: AppError) {
    Result.failure(e)
} catch (e: IOException) {
    Result.failure(AppError.Network(e.message ?: "Network error"))
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
}

/** Like [safeApi], then maps the payload with [mapper]; a throwing mapper yields a failure. */
suspend inline fun <T, R> safeApiMap(
    mapper: (T) -> R,
    block: suspend () -> ApiResponse<T>,
): Result<R> = safeApi(block).mapCatching(mapper)
