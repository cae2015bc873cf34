/*
 * Turns a FastCreateRequest into a FastCreatePayload. It first rejects a non-positive musicId and
 * asks FastCreateProductPolicy for the effective resolution. It then validates the model selection
 * against that resolution before copying the fields across. A request without a region uses 0 to
 * 10,000 ms.
 */
package com.jalderel.ai.spec.fast.create

object FastCreatePayloadMapper {
    fun map(request: FastCreateRequest): FastCreatePayload {
        // Zero or negative ids fail with IllegalArgumentException before any policy call.
        require(request.musicId > 0L) { "musicId is required" }
        val resolution = FastCreateProductPolicy.resolution(
            product = request.product,
            requested = request.options.resolution,
        )
        // Uses the policy-adjusted resolution rather than the requested one, so the check matches
        // what is sent.
        val modelFailure = FastCreateModelCatalog.validate(
            selection = request.modelSelection,
            aspectRatio = request.options.aspectRatio,
            resolution = resolution,
            product = request.product,
        )
        // A non-null failure aborts with IllegalStateException carrying its text.
        check(modelFailure == null) { modelFailure.toString() }
        val region = request.region ?: defaultRegion
        return FastCreatePayload(
            type = FastCreateProductPolicy.sessionType(request.product),
            agentModelStyle = request.modelSelection.style.wireValue
                .takeIf { FastCreateProductPolicy.includeAgentModelStyle(request.product) },
            musicId = request.musicId,
            prompt = request.prompt.serialize(),
            rangStartMs = region.startMs,
            rangEndMs = region.endMs,
            aspectRatio = request.options.aspectRatio,
            resolution = resolution,
            autoExecEnabled = request.options.autoExecute,
            enablePublic = request.options.enablePublic,
            openWatermark = !request.options.removeWatermark,
            imageModelId = request.modelSelection.imageModelId,
            videoModelId = request.modelSelection.videoModelId,
            couponNo = FastCreateProductPolicy.couponNo(request.couponNo),
        )
    }

    private val defaultRegion = FastMusicRegion(startMs = 0, endMs = 10_000)
}
