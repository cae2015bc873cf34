/*
 * Turns transport and parsing failures into AppError results, and those results into
 * FastAgentFailure kinds. fastResult runs an adapter call and maps each exception type to an
 * AppError. requireSuccessful turns a non-2xx Retrofit response into AppError.Server.
 * toFastAgentFailure and toFastAgentFailureResult then map those AppErrors onto failure kinds for
 * agent callers.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.spec.fast.agent.FastAgentFailure
import com.jalderel.ai.spec.fast.agent.FastAgentFailureKind
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.serialization.SerializationException
import retrofit2.HttpException
import retrofit2.Response

internal suspend fun <T> fastResult(
    endpoint: String,
    block: suspend () -> T,
): Result<T> =
    try {
        Result.success(block())
    } catch (error: CancellationException) {
        // Rethrown rather than wrapped so coroutine cancellation still propagates; on the JVM,
        // kotlinx's CancellationException is this same class.
        throw error
    } catch (error: AppError) {
        Result.failure(error)
    } catch (error: IOException) {
        Result.failure(AppError.Network("$endpoint: ${error.message ?: "network error"}"))
    } catch (error: HttpException) {
        Result.failure(
            AppError.Server(
                code = error.code().toString(),
                message = "$endpoint: HTTP ${error.code()}",
            ),
        )
    } catch (error: SerializationException) {
        // kotlinx SerializationException extends IllegalArgumentException, so both end up with the
        // same FAST_CONTRACT code, which toFastAgentFailure reads as PROTOCOL.
        Result.failure(AppError.Server("FAST_CONTRACT", "$endpoint: ${error.message ?: "invalid response"}"))
    } catch (error: IllegalArgumentException) {
        Result.failure(AppError.Server("FAST_CONTRACT", "$endpoint: ${error.message ?: "invalid response"}"))
    } catch (error: Exception) {
        Result.failure(AppError.Unknown("$endpoint: ${error.message ?: "unknown error"}"))
    }

@Suppress("UNCHECKED_CAST")
internal fun <T> Response<T>.requireSuccessful(endpoint: String): T {
    return if (isSuccessful) {
        body() as T
    } else {
        // For example, a 404 on endpoint x throws Server with code 404 and message "x: HTTP 404".
        throw AppError.Server(code().toString(), "$endpoint: HTTP ${code()}")
    }
}

internal fun Throwable.toFastAgentFailure(): FastAgentFailure =
    when (this) {
        is FastAgentFailure -> this
        is AppError.Network -> FastAgentFailure(FastAgentFailureKind.CONNECTION, cause = this)
        is AppError.Auth -> FastAgentFailure(FastAgentFailureKind.AUTH, cause = this)
        is AppError.Server -> FastAgentFailure(
            when (code) {
                "FAST_CONTRACT" -> FastAgentFailureKind.PROTOCOL
                "401", "403" -> FastAgentFailureKind.AUTH
                else -> FastAgentFailureKind.HTTP
            },
            cause = this,
        )
        is AppError.Unknown -> FastAgentFailure(FastAgentFailureKind.PROTOCOL, cause = this)
        is IOException -> FastAgentFailure(FastAgentFailureKind.CONNECTION, cause = this)
        else -> FastAgentFailure(FastAgentFailureKind.PROTOCOL, cause = this)
    }

internal fun <T> Result<T>.toFastAgentFailureResult(): Result<T> =
    when (val error = exceptionOrNull()) {
        null -> this
        else -> Result.failure(error.toFastAgentFailure())
    }
