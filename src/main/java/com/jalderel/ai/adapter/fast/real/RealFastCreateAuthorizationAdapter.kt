/*
 * Adapts the authorization API to the authorization service contract: each call builds a request
 * DTO from the model id, sends it through the injected API inside a fastResult block named for the
 * operation, and throws AppError.Server when the response fails or carries no data. The status
 * call copies the payload field by field into the domain status, while confirm returns the
 * response's Boolean data as is.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.FastCreateAuthorizationApi
import com.jalderel.ai.network.api.dto.FastCreateAuthorizationConfirmReqDto
import com.jalderel.ai.network.api.dto.FastCreateAuthorizationStatusDto
import com.jalderel.ai.network.api.dto.FastCreateAuthorizationStatusReqDto
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationService
import com.jalderel.ai.spec.fast.create.FastCreateAuthorizationStatus

class RealFastCreateAuthorizationAdapter(
    private val api: FastCreateAuthorizationApi,
) : FastCreateAuthorizationService {
    override suspend fun getStatus(modelId: Int): Result<FastCreateAuthorizationStatus> =
        fastResult("getAuthorizationStatus") {
            val response: ApiResponse<FastCreateAuthorizationStatusDto> = api.getAuthorizationStatus(
                FastCreateAuthorizationStatusReqDto(modelId = modelId),
            )

            // The success check runs before the data check, so a failed response reports the
            // server's own message, or a fixed text when that message is null.
            if (!response.isSuccess) {
                throw AppError.Server(
                    code = response.code.toString(),
                    message = response.message ?: "Authorization status failed",
                )
            }

            // A successful response with null data still counts as a server error and keeps the
            // response code, as a string.
            val payload = response.data ?: throw AppError.Server(
                code = response.code.toString(),
                message = "Authorization status returned no data",
            )
            FastCreateAuthorizationStatus(
                authText = payload.authText,
                authVersion = payload.authVersion,
                authorized = payload.authorized,
                required = payload.required,
                scene = payload.scene,
            )
        }

    override suspend fun confirm(
        modelId: Int,
        source: String,
    ): Result<Boolean> =
        fastResult("confirmAuthorization") {
            val response = api.confirmAuthorization(
                FastCreateAuthorizationConfirmReqDto(
                    modelId = modelId,
                    source = source,
                ),
            )

            if (!response.isSuccess) {
                throw AppError.Server(
                    code = response.code.toString(),
                    message = response.message ?: "Authorization confirmation failed",
                )
            }

            // The non-null data is the block's value, so a false from the server is a normal
            // result; only missing data fails.
            response.data ?: throw AppError.Server(
                code = response.code.toString(),
                message = "Authorization confirmation returned no data",
            )
        }
}
